/*
 * Holds the help list for HelpFragment and fills it from FlavorSpecificConstants.HELP_LINKS when
 * getItems is called.
 */
package cz.mivebex.tap.on.phone.display.screens.help

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.display.screens.help.HelpFragment.HelpItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HelpViewModel(application: Application) : AndroidViewModel(application) {

	private val items: MutableLiveData<List<HelpItem>> = MutableLiveData<List<HelpItem>>()

	fun get(): MutableLiveData<List<HelpItem>> {
		return items
	}

	fun getItems() {
		// This runs on the IO dispatcher, so postValue is used and observers get the list later on
		// the main thread. An empty HELP_LINKS posts nothing, leaving the LiveData unset.
		viewModelScope.launch(Dispatchers.IO) {
			if (FlavorSpecificConstants.HELP_LINKS.isNotEmpty()) {
				items.postValue(FlavorSpecificConstants.HELP_LINKS)
			}
		}
	}

}
