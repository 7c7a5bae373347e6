/*
 * Holds the date filter for a transactions list: a chosen period type, an optional exact range in
 * epoch millis, and a callback. getPeriod turns the current type into a from/to DateTime pair,
 * computed from the clock at each call. submit hands the filter itself to the callback.
 * setPeriodExact has to be called before getPeriod for EXACT_DATE to give a range other than the
 * epoch defaults.
 */
package cz.mivebex.tap.on.phone.display.screens.transactions

import androidx.core.util.Pair
import cz.mivebex.tap.on.phone.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class TransactionsListFilter(onSubmit: (TransactionsListFilter) -> Unit) {

    enum class FilterPeriodType(
            val resId: Int,
            val resIdTransactionsLabel: Int,
            val resIdBalanceLabel: Int) {

        ALL(R.string.transactions_list_filter_all, R.string.transactions_list_transactions_total, R.string.transactions_list_transactions_total_balance),
        TODAY(R.string.transactions_list_filter_today, R.string.transactions_list_transactions_today, R.string.transactions_list_transactions_today_balance),
        YESTERDAY(R.string.transactions_list_filter_yesterday, R.string.transactions_list_transactions_yesterday, R.string.transactions_list_transactions_yesterday_balance),
        LAST_WEEK(R.string.transactions_list_filter_last_week, R.string.transactions_list_transactions_last_week, R.string.transactions_list_transactions_last_week_balance),
        LAST_MONTH(R.string.transactions_list_filter_last_month, R.string.transactions_list_transactions_last_month, R.string.transactions_list_transactions_last_month_balance),
        EXACT_DATE(R.string.transactions_list_filter_exact_date, R.string.transactions_list_transactions_exact_date, R.string.transactions_list_transactions_exact_date_balance)
    }

    data class FilterPeriod(var from: DateTime, var to: DateTime) {

        /**
         * Both ends start at epoch zero; EXACT_DATE returns this unchanged when no exact range was
         * set.
         */
        constructor() : this(DateTime(0L), DateTime(0L))
    }

    var periodType: FilterPeriodType = FilterPeriodType.ALL

    private var periodExact: Pair<Long, Long>? = null

    private val onSubmit: (TransactionsListFilter) -> Unit

    init {
        this.onSubmit = onSubmit
    }

    fun getPeriod(): FilterPeriod {
        val period = when (periodType) {
            FilterPeriodType.ALL -> {
                // ALL runs from the epoch to the current instant, not to the end of today.
                FilterPeriod(DateTime(0L), DateTime())
            }
            FilterPeriodType.TODAY -> {
                // The end is the last millisecond of the current day in the default zone, such as
                // 23:59:59.999.
                FilterPeriod(DateTime().withTimeAtStartOfDay(), DateTime().millisOfDay().withMaximumValue())
            }
            FilterPeriodType.YESTERDAY -> {
                FilterPeriod(DateTime().withTimeAtStartOfDay().minusDays(1), DateTime().millisOfDay().withMaximumValue().minusDays(1))
            }
            FilterPeriodType.LAST_WEEK -> {
                // This spans eight calendar days: run on the 10th, it goes from the 3rd at 00:00
                // to the 10th at 23:59:59.999.
                FilterPeriod(DateTime().withTimeAtStartOfDay().minusDays(7), DateTime().millisOfDay().withMaximumValue())
            }
            FilterPeriodType.LAST_MONTH -> {
                FilterPeriod(DateTime().withTimeAtStartOfDay().minusDays(30), DateTime().millisOfDay().withMaximumValue())
            }
            FilterPeriodType.EXACT_DATE -> {
                val exactPeriod = FilterPeriod()
                periodExact?.let {
                    // The millis are read as UTC to take a calendar date, which is then rebuilt at
                    // the start of that day in the default zone, so a value of midnight UTC keeps
                    // its date locally.
                    exactPeriod.from = DateTime(it.first, DateTimeZone.UTC).toLocalDate().toDateTimeAtStartOfDay()
                    exactPeriod.to = DateTime(it.second, DateTimeZone.UTC).toLocalDate().toDateTimeAtStartOfDay().millisOfDay().withMaximumValue()
                }
                exactPeriod
            }
        }

        period.from.withZone(DateTimeZone.UTC)
        period.to.withZone(DateTimeZone.UTC)

        return period
    }

    fun setPeriodExact(periodFrom: Long, periodTo: Long) {
        setPeriodExact(Pair(periodFrom, periodTo))
    }

    fun setPeriodExact(period: Pair<Long, Long>) {
        periodExact = period
    }

    fun submit() {
        // Passes the filter itself, so the callback reads periodType and getPeriod.
        onSubmit.invoke(this)
    }
}
