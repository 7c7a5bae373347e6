package cz.mivebex.tap.on.phone.app.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import cz.mivebex.tap.on.phone.database.Converters
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.database.TransactionDao
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.joda.time.DateTime

/**
 * Database of payment transaction persistence
 */
interface IDatabaseModule {

    /**
     * Inserts payment transaction into the database
     * Returns inserted database identifier
     */
    fun insert(currentTrx: Transaction): Long

    /**
     * Returns payment transaction with specified identifier in database (if exists)
     */
    fun getById(id: Long): Transaction?

    /**
     * Returns payment transaction with specified transaction identifier (if exists)
     */
    fun getTrxWithId(id: String?): Transaction?

    /**
     * Returns payment transaction with specified STAN identifier (if exists)
     */
    fun getTrxWithStan(stan: String?): Transaction?

    /**
     * Returns referenced payment transaction with specified STAN identifier (if exists)
     */
    fun getReferencedSaleTrx(stan: String?): Transaction?

    /**
     * Returns collection of all payment transactions in database
     */
    fun getAll(): List<Transaction>

    /**
     * Returns collection of all payment transaction that are performed between specified timeframe
     */
    fun getByPeriod(timeFrom: DateTime, timeTo: DateTime): List<Transaction>

    /**
     * Returns collection of all payment transaction that are performed between specified timeframe
     */
    fun getByPeriod(timeFrom: DateTime, timeTo: DateTime, count: Int, offset: Int): List<Transaction>

    /**
     * Total rows in the timeframe, so callers of the paged getByPeriod can tell how many pages
     * exist.
     */
    fun getByPeriodCount(timeFrom: DateTime, timeTo: DateTime): Int

    /**
     * Sum of stored amounts over the timeframe; the amount column is INTEGER since schema version
     * 7.
     */
    fun getByPeriodAmount(timeFrom: DateTime, timeTo: DateTime): Long

    /**
     * Net counterpart of getByPeriodAmount over the same timeframe.
     */
    fun getByPeriodAmountNet(timeFrom: DateTime, timeTo: DateTime): Long

    /**
     * Returns collection of all payment transactions that have specified result state
     */
    fun getAllByResult(result: TransactionResultState): List<Transaction>

    /**
     * Determines if there is at least one payment transaction with concrete result state specified
     */
    fun isAnyWithResult(result: TransactionResultState): Boolean

    /**
     * Returns the last payment transaction
     */
    fun getLastTransaction(): Transaction?

    /**
     * Returns the last payment transaction that is reversible
     */
    fun getLastReversible(): Transaction?

    /**
     * Deletes specified payment transaction
     */
    fun delete(transaction: Transaction)

    /**
     * Updates specified payment transaction
     */
    fun updateTransaction(transaction: Transaction)

    /**
     * Cleans database of all payment transactions
     */
    fun clean()

    /**
     * Destroys database instance
     */
    fun nuke()

    /**
     * Database definition
     */
    @Database(entities = [Transaction::class], version = 8)
    @TypeConverters(Converters::class)
    @Suppress("TooManyFunctions")
    abstract class AppDatabase:RoomDatabase() {
        // Room generates this class. version = 8 must equal the highest end version among the
        // migrations, MIGRATION_7_8. Raising it without a matching Migration makes Room fail when
        // opening an existing database.
        abstract fun transactionDao(): TransactionDao
    }
}
