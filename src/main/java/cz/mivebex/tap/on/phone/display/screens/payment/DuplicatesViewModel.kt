/*
 * Loads transactions with result state STOPPED on the IO dispatcher inside viewModelScope, so the
 * query is cancelled when the view model is cleared. The list is published with postValue because
 * it is produced off the main thread, while remove deletes directly on the caller's thread.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class DuplicatesViewModel : ViewModel() {
    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)

    val items = MutableLiveData<List<Transaction>>()

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DuplicatesViewModel::class.java)
    }

    fun getDuplicates() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = database.getAllByResult(TransactionResultState.STOPPED)
            items.postValue(result)
        }
    }

    fun remove(item: Transaction) {
        database.delete(item)
    }
}
