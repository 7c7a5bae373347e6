/*
 * Transaction storage is exposed through a database that the factory creates once, and each public
 * method reaches it through the transaction DAO via query. query runs the DAO call on the RxJava
 * IO scheduler and blocks the calling thread until the call finishes. Nullable results travel
 * through the Single inside an Optional and come back out as null. Methods with non-null return
 * types assert the result with !!, so a null from the DAO throws there.
 */
package cz.mivebex.tap.on.phone.database

import cz.mivebex.tap.on.phone.app.database.IDatabaseFactory
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule.AppDatabase
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime
import java.util.Optional

/**
 * Runs database queries on a background (IO) thread and blocks until the result is available.
 */
class DatabaseModule(
    dbFactory: IDatabaseFactory
) : IDatabaseModule {
    /**
     * Created once at construction and shared by every query.
     */
    private val database: AppDatabase = dbFactory.createDB()

    /**
     * Both the DAO selector and queryBlock run inside fromCallable, so they execute on an IO
     * thread. blockingGet rethrows any exception from them on the caller's thread.
     */
    private fun <T, DAO: Any> query(
        daoSelector: AppDatabase.()->DAO,
        queryBlock: DAO.()->T?
    ): T? =
        Single
            .fromCallable {
                val dao = daoSelector(database)
                // The Optional is needed because fromCallable treats a null return as an error;
                // for example, getLast() returning null becomes an empty Optional.
                Optional.ofNullable(queryBlock(dao))
            }
            .subscribeOn(Schedulers.io())
            .blockingGet()
            .run {
                Optional.ofNullable(orElse(null))
            }.run {
                // An empty Optional becomes null for the caller.
                orElse(null)
            }


    override fun getLastTransaction(): Transaction? = query(AppDatabase::transactionDao, { getLast() })

    override fun updateTransaction(transaction: Transaction) {
        // Unit-returning calls also go through query, so the update runs on the IO thread and the
        // caller waits for it.
        query(AppDatabase::transactionDao, {
            update(transaction)
        })
    }

    override fun delete(transaction: Transaction) {
        query(AppDatabase::transactionDao, {
            delete(transaction)
        })
    }

    override fun getAll(): List<Transaction> = query(AppDatabase::transactionDao, { getAll() })!!

    override fun getAllByResult(result: TransactionResultState): List<Transaction> = query(AppDatabase::transactionDao, { getAllByResult(result) })!!
    /**
     * Returns true once the DAO finds any transaction with the given result.
     */
    override fun isAnyWithResult(result: TransactionResultState): Boolean = query(AppDatabase::transactionDao, { getFirstWithResult(result)!=null })!!
    override fun getLastReversible(): Transaction? = query(AppDatabase::transactionDao, {
            // A transaction found by the DAO is still dropped to null if it was approved manually
            // or is itself a reversal.
            getLastReversible()?.takeIf {
                it.result != TransactionResultState.APPROVED_MANUALLY
                        && it.type != TransactionType.REVERSAL }
        })

    override fun getTrxWithId(id: String?): Transaction? = query(AppDatabase::transactionDao, { getTrxWithId(id) })

    override fun getTrxWithStan(stan: String?): Transaction? = query(AppDatabase::transactionDao, { getTrxWithStan(stan) })

    override fun getReferencedSaleTrx(stan: String?): Transaction? = query(AppDatabase::transactionDao, { getReferencedSaleTrx(stan) })

    override fun nuke() {
        query(AppDatabase::transactionDao, { nuke() })
    }

    override fun clean() {
        query(AppDatabase::transactionDao, { clean() })
    }


    /**
     * The DAO's Long result is asserted non-null.
     */
    override fun insert(currentTrx: Transaction): Long = query(AppDatabase::transactionDao, {
            insert(currentTrx)
        })!!

    override fun getById(id: Long): Transaction? = query(AppDatabase::transactionDao, { getById(id) })

    override fun getByPeriod(
        timeFrom: DateTime,
        timeTo: DateTime
    ): List<Transaction> = query(AppDatabase::transactionDao, { getByPeriod(timeFrom, timeTo) })!!

    /**
     * count and offset are passed to the DAO unchanged.
     */
    override fun getByPeriod(
        timeFrom: DateTime,
        timeTo: DateTime,
        count: Int,
        offset: Int
    ): List<Transaction> = query(AppDatabase::transactionDao, { getByPeriod(timeFrom, timeTo, count, offset) })!!

    override fun getByPeriodCount(
        timeFrom: DateTime,
        timeTo: DateTime
    ): Int = query(AppDatabase::transactionDao, { getByPeriodCount(timeFrom, timeTo) })!!

    override fun getByPeriodAmount(
        timeFrom: DateTime,
        timeTo: DateTime
    ): Long = query(AppDatabase::transactionDao, { getByPeriodAmount(timeFrom, timeTo) })!!

    override fun getByPeriodAmountNet(
        timeFrom: DateTime,
        timeTo: DateTime
    ): Long = query(AppDatabase::transactionDao, { getByPeriodAmountNet(timeFrom, timeTo) })!!
}
