package cz.mivebex.tap.on.phone.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.joda.time.DateTime

@Dao
interface TransactionDao {
	@Query("SELECT * FROM `Transaction`")
	fun getAll(): List<Transaction>

	@Query("SELECT * FROM `Transaction` WHERE id = :id")
	fun getById(id: Long): Transaction

	@Query("SELECT * FROM `Transaction` WHERE transactionId = :id")
	fun getTrxWithId(id: String): Transaction

	@Query("SELECT * FROM `Transaction` WHERE referenceNumber = :stan")
	fun getTrxWithStan(stan: String): Transaction

	/**
	 * Both time bounds are inclusive. SQL SUM yields NULL, not 0, when no row matches.
	 */
	@Query("SELECT SUM(amount) FROM `Transaction` WHERE timestamp >= :timeFrom AND timestamp <= :timeTo AND result = 0")
	fun getByPeriodAmount(timeFrom: DateTime, timeTo: DateTime): Long

	@Query("SELECT SUM(refundAmountAvailable) FROM `Transaction` WHERE timestamp >= :timeFrom AND timestamp <= :timeTo AND result = 0")
	fun getByPeriodAmountReturned(timeFrom: DateTime, timeTo: DateTime): Long

	/**
	 * Refunded minus charged: 300 refunded of a 1000 sale gives -700.
	 */
	@Query("SELECT SUM(refundAmountAvailable) - SUM(amount) FROM `Transaction` WHERE timestamp >= :timeFrom AND timestamp <= :timeTo AND result = 0")
	fun getByPeriodAmountNet(timeFrom: DateTime, timeTo: DateTime): Long

	@Query("SELECT COUNT(*) FROM `Transaction` WHERE timestamp >= :timeFrom AND timestamp <= :timeTo AND result = 0")
	fun getByPeriodCount(timeFrom: DateTime, timeTo: DateTime): Int

	@Insert
	fun insert(transaction: Transaction): Long

	@Query("SELECT * FROM `Transaction` WHERE timestamp >= :timeFrom AND timestamp <= :timeTo ORDER BY timestamp DESC")
	fun getByPeriod(timeFrom: DateTime, timeTo: DateTime): List<Transaction>

	/**
	 * Newest first. A count of 20 with an offset of 40 returns the third page of 20.
	 */
	@Query("SELECT * FROM `Transaction` WHERE timestamp >= :timeFrom AND timestamp <= :timeTo ORDER BY timestamp DESC LIMIT :count OFFSET :offset")
	fun getByPeriod(timeFrom: DateTime, timeTo: DateTime, count: Int, offset: Int): List<Transaction>

	/**
	 * The highest id is the last inserted row, since autoGenerate ids only grow.
	 */
	@Query("SELECT * FROM `Transaction` ORDER BY id DESC LIMIT 1")
	fun getLast(): Transaction

	/**
	 * The lowest id is the earliest inserted row with that result.
	 */
	@Query("SELECT * FROM `Transaction` WHERE result = :result ORDER BY id LIMIT 1")
	fun getFirstWithResult(result: TransactionResultState): Transaction

	@Query("SELECT * FROM `Transaction` WHERE referenceNumber = :stan")
	fun getReferencedSaleTrx(stan: String): Transaction

	@Query("SELECT * FROM `Transaction` WHERE result = :result ORDER BY timestamp DESC")
	fun getAllByResult(result: TransactionResultState):MutableList<Transaction>

	/**
	 * Any result state qualifies once refundAmountAvailable differs from amount. Returns null when
	 * no row does.
	 */
	@Query("SELECT * FROM `Transaction` WHERE refundAmountAvailable != amount ORDER BY timestamp DESC LIMIT 1")
	fun getLastReversible():Transaction?

	@Update
	fun update(transaction: Transaction)

	@Delete
	fun delete(transaction: Transaction)

	/**
	 * Deletes every row, unlike clean(), which keeps the last seven days.
	 */
	@Query("DELETE FROM `Transaction`")
	fun nuke()

	// Removes transactions older than seven days (timestamps are stored in milliseconds)
	@Query("DELETE FROM `Transaction` WHERE timestamp < (strftime('%s', 'now') - 60 *60*24*7) * 1000")
	fun clean()
}
