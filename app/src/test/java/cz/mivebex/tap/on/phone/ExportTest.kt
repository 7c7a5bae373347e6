/*
 * Checks the export paths under Robolectric with the real MainApplication. ReceiptExporter writes
 * two fixed transactions into the external files directory, once as CSV and once as PDF, and
 * LogsManager zips the log file that Logback writes. The CSV check pins the column order and the
 * date, time and amount formats, while the PDF check looks only at the size and the header.
 * MainApplication starts Koin in every test, so stopKoin() runs after each one, and a default
 * uncaught-exception handler is installed once before the class runs.
 */
package cz.mivebex.tap.on.phone

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import cz.mivebex.tap.on.phone.app.LogsManager
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.receipt.ReceiptExporter
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.slf4j.LoggerFactory
import java.io.File
import java.util.zip.ZipFile

/** Files the app hands out: the period's transactions as CSV and PDF, and the zipped log file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class ExportTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    companion object {
        // the JVM has no default uncaught-exception handler, which MainApplication's ExceptionHandlingManager wraps
        @JvmStatic @BeforeClass
        fun defaultHandler() {
            // The handler is set only when none exists, so an existing one is kept; the one
            // installed rethrows, so an uncaught error still reaches the test.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
        }
    }

    /**
     * Robolectric creates MainApplication for every test, and it starts Koin each time; if Koin
     * were left running, the next start would fail.
     */
    @After
    fun stop() = stopKoin()

    /**
     * An approved sale whose amount needs thousands grouping and has a reference number, and a
     * failed refund below one unit with no reference.
     */
    private val items = listOf(
        Transaction(type = TransactionType.SALE, transactionId = "uuid-sale", amount = 123456, currency = Currency.CZK,
            result = TransactionResultState.SUCCESS, timestamp = DateTime(2024, 5, 1, 10, 30), referenceNumber = "REF7"),
        Transaction(type = TransactionType.REFUND, transactionId = "uuid-refund", amount = 50, currency = Currency.CZK,
            result = TransactionResultState.FAILURE, timestamp = DateTime(2024, 5, 2, 8, 5)))

    @Test
    fun csvHasAHeaderAndOneLinePerTransaction() {
        val file = File(app.getExternalFilesDir(null), "transactions.csv")
        ReceiptExporter(app, file).exportCsv(items)

        val lines = file.readLines()
        // A header line plus one line per item.
        assertEquals(3, lines.size)
        assertEquals(8, lines[0].split(";").size)
        // 123456 minor units print as "1 234,56", with space-grouped thousands and a decimal
        // comma; the type and result columns use the app's own string resources.
        assertEquals(listOf("2024-05-01", "10:30", "uuid-sale", app.getString(TransactionType.SALE.typeResId),
            app.getString(TransactionResultState.SUCCESS.titleExtendedResId), "1 234,56", "CZK", "REF7"), lines[1].split(";"))
        assertTrue(lines[2].startsWith("2024-05-02;08:05;uuid-refund;"))
        // 50 minor units print as "0,50", with a leading zero before the comma.
        assertTrue(lines[2].contains(";0,50;CZK;"))
    }

    @Test
    fun pdfIsRenderedFromTheHtmlTemplate() {
        val file = File(app.getExternalFilesDir(null), "transactions.pdf")
        ReceiptExporter(app, file).exportPdf(items)

        val bytes = file.readBytes()
        // The size floor rules out an empty or truncated file, and the first four bytes must be
        // the PDF signature.
        assertTrue(bytes.size > 500)
        assertEquals("%PDF", String(bytes, 0, 4))
    }

    @Test
    fun logbackWritesTheLogFileThatLogsManagerZips() {
        // A unique marker logged just before the export proves the zip holds the live log file.
        LoggerFactory.getLogger("ExportTest").info("marker-for-the-zip")

        val zip = LogsManager(app).export()

        // export() returns the zip it wrote under filesDir/shared_logs.
        assertEquals(File(app.filesDir, "shared_logs/logs.zip"), zip)
        ZipFile(zip).use { z ->
            val entry = z.getEntry("tap-on-phone.log")
            assertTrue(z.getInputStream(entry).reader().readText().contains("marker-for-the-zip"))
        }
    }
}
