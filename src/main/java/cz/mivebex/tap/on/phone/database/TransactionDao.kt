/*
 * Room queries over the transactions table: lookups by id, transaction id or referenced STAN,
 * period sums and counts, paged history, and insert, update, delete and purge. Period bounds are
 * inclusive at both ends, and the sums take only SUCCESS or APPROVED_MANUALLY rows.
 */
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
	@Query("SELECT * FROM transactions")
	fun getAll(): List<Transaction>

	/**
	 * With a null id or stan, the equality tests below match no row in SQL, so those lookups
	 * return null; with several matches Room returns the first row read.
	 */
	@Query("SELECT * FROM transactions WHERE id = :id")
	fun getById(id: Long): Transaction?

	@Query("SELECT * FROM transactions WHERE transactionId = :id")
	fun getTrxWithId(id: String?): Transaction?

	@Query("SELECT * FROM transactions WHERE referencedTrxSTAN = :stan")
	fun getTrxWithStan(stan: String?): Transaction?

	@Query("SELECT SUM(amount) FROM transactions WHERE timestamp >= :timeFrom AND timestamp <= :timeTo AND result IN ('SUCCESS', 'APPROVED_MANUALLY')")
	fun getByPeriodAmount(timeFrom: DateTime, timeTo: DateTime): Long

	/**
	 * Sums refundAmountAvailable, not refunded amounts, over the same approved rows and inclusive
	 * window as the sum above.
	 */
	@Query("SELECT SUM(refundAmountAvailable) FROM transactions WHERE timestamp >= :timeFrom AND timestamp <= :timeTo AND result IN ('SUCCESS', 'APPROVED_MANUALLY')")
	fun getByPeriodAmountReturned(timeFrom: DateTime, timeTo: DateTime): Long

	/**
	 * Charged minus refunded: 300 refunded of a 1000 sale gives 700. Reversed rows and the
	 * reversals themselves count nothing.
	 */
	@Query("SELECT SUM(CASE type WHEN 'SALE' THEN amount WHEN 'REFUND' THEN -amount ELSE 0 END) FROM transactions WHERE timestamp >= :timeFrom AND timestamp <= :timeTo AND result IN ('SUCCESS', 'APPROVED_MANUALLY') AND reversed = 0")
	fun getByPeriodAmountNet(timeFrom: DateTime, timeTo: DateTime): Long

	/**
	 * Counts every row in the window whatever its result, unlike the sums, so failed attempts are
	 * included.
	 */
	@Query("SELECT COUNT(*) FROM transactions WHERE timestamp >= :timeFrom AND timestamp <= :timeTo")
	fun getByPeriodCount(timeFrom: DateTime, timeTo: DateTime): Int

	/**
	 * Returns the row id Room generated for the new row.
	 */
	@Insert
	fun insert(transaction: Transaction): Long

	@Query("SELECT * FROM transactions WHERE timestamp >= :timeFrom AND timestamp <= :timeTo ORDER BY timestamp DESC")
	fun getByPeriod(timeFrom: DateTime, timeTo: DateTime): List<Transaction>

	/**
	 * Page k of size n uses count = n and offset = k·n; with n = 20 the third page (k = 2) skips
	 * the 40 newest rows.
	 */
	@Query("SELECT * FROM transactions WHERE timestamp >= :timeFrom AND timestamp <= :timeTo ORDER BY timestamp DESC LIMIT :count OFFSET :offset")
	fun getByPeriod(timeFrom: DateTime, timeTo: DateTime, count: Int, offset: Int): List<Transaction>

	/**
	 * Takes the highest id, which need not hold the newest timestamp.
	 */
	@Query("SELECT * FROM transactions ORDER BY id DESC LIMIT 1")
	fun getLast(): Transaction?

	@Query("SELECT * FROM transactions WHERE result = :result ORDER BY id LIMIT 1")
	fun getFirstWithResult(result: TransactionResultState): Transaction?

	@Query("SELECT * FROM transactions WHERE referencedTrxSTAN = :stan AND type = 'SALE'")
	fun getReferencedSaleTrx(stan: String?): Transaction?

	@Query("SELECT * FROM transactions WHERE result = :result ORDER BY timestamp DESC")
	fun getAllByResult(result: TransactionResultState):MutableList<Transaction>

	/**
	 * The newest approved row, whatever its type. Returns null when there is none.
	 */
	@Query("SELECT * FROM transactions WHERE result IN ('SUCCESS', 'APPROVED_MANUALLY') ORDER BY timestamp DESC LIMIT 1")
	fun getLastReversible():Transaction?

	@Update
	fun update(transaction: Transaction)

	@Delete
	fun delete(transaction: Transaction)

	/**
	 * Deletes every row, unlike clean below, which keeps the last seven days.
	 */
	@Query("DELETE FROM transactions")
	fun nuke()

	// Removes transactions older than seven days (timestamps are stored as ISO-8601 text)
	@Query("DELETE FROM transactions WHERE datetime(timestamp) < datetime('now', '-7 days')")
	fun clean()
}
