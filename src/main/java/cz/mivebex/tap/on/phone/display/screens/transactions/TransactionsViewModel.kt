package cz.mivebex.tap.on.phone.display.screens.transactions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.database.Transaction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.java.KoinJavaComponent

class TransactionsViewModel @JvmOverloads constructor(
    application: Application,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : AndroidViewModel(application) {

    private val database: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)

    val items: MutableLiveData<List<Transaction>> = MutableLiveData()
    val item: MutableLiveData<Transaction> = MutableLiveData()
    val pager = TransactionsListPager(20)
    /** Runs the loads one at a time, in the order they were asked for. */
    private val loads = dispatcher.limitedParallelism(1)
    /**
     * Each callback reloads the list from the first page for the filter's period.
     */
    val filter = TransactionsListFilter {
        getItemsInPeriod(
            it.getPeriod().from,
            it.getPeriod().to
        )
    }

    fun getItemsInPeriod(timeFrom: DateTime, timeTo: DateTime) {

        viewModelScope.launch(loads) {
            // The pager is reset before the totals and first page are read, so the first query
            // uses the starting offset.
            pager.reset()
            database.clean()
            pager.total = database.getByPeriodCount(timeFrom, timeTo)
            pager.amount = database.getByPeriodAmountNet(timeFrom, timeTo)
            database.getByPeriod(timeFrom, timeTo, pager.size, pager.offset).apply {
                // Set on the main thread, in order with the loads before and after this one.
                withContext(Dispatchers.Main) { items.value = this@apply }
            }
        }

    }

    fun getItemsInPeriodMore() {

        viewModelScope.launch(loads) {
            // A load asked for twice before the first ended finds no further page.
            if (!pager.isMore()) return@launch
            pager.next()
            database.getByPeriod(
                filter.getPeriod().from,
                filter.getPeriod().to,
                pager.size,
                pager.offset
            ).apply {
                // Requires a page already set by getItemsInPeriod; the next page is appended to
                // the list that the loads before this one set.
                withContext(Dispatchers.Main) { items.value = items.value!! + this@apply }
            }
        }

    }

    fun getItemById(id: Long) {

        viewModelScope.launch(Dispatchers.IO) {
            database.getById(id).apply {
                item.postValue(this)
            }
        }
    }
}
