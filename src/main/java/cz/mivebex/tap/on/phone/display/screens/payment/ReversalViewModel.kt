/*
 * Loads the last reversible transaction from the database on the IO dispatcher and publishes it
 * through item, or null when none exists.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.database.Transaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class ReversalViewModel : ViewModel() {

    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)
    val item: MutableLiveData<Transaction?> = MutableLiveData()

    fun getLastReversibleItem() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this runs off the main thread, and observers get the value
            // on the main thread.
            item.postValue(database.getLastReversible())
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ReversalViewModel::class.java)
    }
}
