/*
 * Runs the database layer under Robolectric against real SQLite files, each opened through
 * AndroidDBFactory and wrapped in a fresh DatabaseModule. One test writes a version-1 file by hand
 * and only then builds the module, so opening it upgrades that file. It then checks how each old
 * column was converted and that the upgraded schema accepts a new row. The other test inserts rows
 * at chosen ages, calls clean(), and checks the period queries: count, approved amount, paging and
 * the net balance. ANDROID_ID is set in @Before, ahead of any module() call.
 */
package cz.mivebex.tap.on.phone

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.AndroidDBFactory
import cz.mivebex.tap.on.phone.database.DatabaseModule
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.card.CardType
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's database as AndroidDBFactory opens it: migrations from an old file, the 7-day clean-up, period totals. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun androidId() {
        // Runs before every test so the value is already present when AndroidDBFactory opens the
        // file; a fixed value keeps it the same from test to test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
    }

    /**
     * Builds a new module on every call, so a test calls it only after any hand-written file is in
     * place; opening the module is what runs the upgrade.
     */
    private fun module() = DatabaseModule(AndroidDBFactory(app))

    @Test
    fun version1FileOpensThroughAllMigrationsWithItsRowsKept() {
        // schema v1: result as an integer code, amount as text, receipts as plain text
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("database-name").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE transactions (type TEXT, transactionId TEXT, amount TEXT, currency TEXT, result INTEGER, reversed INTEGER, merchantReceipt TEXT, customerReceipt TEXT, id INTEGER PRIMARY KEY)")
            // Id 7 and result code 1 are the values checked after the upgrade: the id must
            // survive, and code 1 must come back as SUCCESS. The receipt holds quotes and a
            // newline to test the text-to-lines conversion.
            db.execSQL("INSERT INTO transactions (type, transactionId, amount, currency, result, reversed, merchantReceipt, customerReceipt, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>("SALE", "uuid-1", "150", "CZK", 1, 0, "SHOP \"U Lva\"\nTOTAL 1,50", "", 7))
            // Marking the file as version 1 makes AndroidDBFactory apply every upgrade step from
            // there when it opens it.
            db.version = 1
        }

        val database = module()
        val old = database.getAll().single()
        assertEquals(7L, old.id)
        assertEquals(TransactionType.SALE, old.type)
        assertEquals("uuid-1", old.transactionId)
        // The amount stored as the text "150" comes back as the Long 150.
        assertEquals(150L, old.amount)
        assertEquals(Currency.CZK, old.currency)
        assertEquals(TransactionResultState.SUCCESS, old.result)
        // Columns that only later versions have get their defaults: card type UNKNOWN and a
        // refundable remainder of 0.
        assertEquals(CardType.UNKNOWN, old.cardType)
        assertEquals(0L, old.refundAmountAvailable)
        // The plain-text receipt is split at the newline into two lines, and its quotes are kept.
        assertEquals(listOf("SHOP \"U Lva\"", "TOTAL 1,50"), old.merchantReceipt!!.lines.map { it.text })
        // An empty receipt string migrates to null, not to a receipt with no lines.
        assertEquals(null, old.customerReceipt)

        // the current schema takes new rows
        val id = database.insert(Transaction(type = TransactionType.REFUND, amount = 50, currency = Currency.CZK,
            timestamp = DateTime.now(), referenceNumber = "R1"))
        // The reference number column exists only in the upgraded schema, so reading it back
        // proves the new columns work.
        assertEquals("R1", database.getById(id)!!.referenceNumber)
        assertEquals(2, database.getAll().size)
    }

    @Test
    fun cleanRemovesOnlyRowsOlderThanSevenDaysAndTotalsCountThePeriod() {
        val database = module()
        val now = DateTime.now()
        // Inserts a CZK row stamped the given number of days before now; by default the row is an
        // ordinary sale that is not reversed.
        fun add(days: Int, amount: Long, result: TransactionResultState, type: TransactionType = TransactionType.SALE,
                reversed: Boolean = false) = database.insert(Transaction(type = type, amount = amount,
            currency = Currency.CZK, result = result, timestamp = now.minusDays(days), reversed = reversed))
        // This is the only row older than seven days, so it is the only one clean() deletes.
        add(8, 1000, TransactionResultState.SUCCESS)
        add(6, 1000, TransactionResultState.SUCCESS)
        add(0, 500, TransactionResultState.APPROVED_MANUALLY)
        add(0, 700, TransactionResultState.FAILURE)

        database.clean()
        assertEquals(listOf(1000L, 500L, 700L), database.getAll().map { it.amount })

        val from = now.minusDays(7)
        val to = now.plusMinutes(1)
        // The FAILURE row is counted too: the count covers every row in the window, whatever its
        // result.
        assertEquals(3, database.getByPeriodCount(from, to))
        // The amount counts only approved rows: 1000 (SUCCESS) + 500 (APPROVED_MANUALLY) = 1500,
        // with the 700 FAILURE left out.
        assertEquals(1500L, database.getByPeriodAmount(from, to))
        // Starting the window at today's midnight leaves only the two rows added with 0 days.
        assertEquals(listOf(500L, 700L), database.getByPeriod(now.withTimeAtStartOfDay(), to).map { it.amount }.sorted())
        // The two extra arguments narrow the three matching rows to one, the 1000 sale.
        assertEquals(listOf(1000L), database.getByPeriod(from, to, 20, 2).map { it.amount })
        // the balance: approved sales less approved refunds; a reversed sale and its reversal count nothing
        add(5, 300, TransactionResultState.SUCCESS, TransactionType.REFUND)
        add(5, 200, TransactionResultState.SUCCESS, reversed = true)
        add(5, 200, TransactionResultState.SUCCESS, TransactionType.REVERSAL)
        // 1000 + 500 − 300 = 1200; the reversed 200 sale and its 200 reversal both drop out.
        assertEquals(1000L + 500L - 300L, database.getByPeriodAmountNet(from, to))
        // an empty period sums to 0, not a failure
        assertEquals(0L, database.getByPeriodAmountNet(now.minusYears(2), now.minusYears(1)))
    }
}
