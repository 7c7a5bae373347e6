/*
 * Holds the payment screen's state as LiveData in a ViewModel, so it outlives configuration
 * changes. The amount starts as the text "0" and the reference number starts as a new
 * ReferenceNumber.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.mivebex.tap.on.phone.display.screens.payment.pinpad.AmountValidation
import cz.mivebex.tap.on.phone.payment.ReferenceNumber

class PaymentViewModel : ViewModel() {

    internal var amount = MutableLiveData<String>()
    internal var referenceNumber = MutableLiveData<ReferenceNumber>()
    internal var error = MutableLiveData<String>()
    internal var currencyVisibility = MutableLiveData<Boolean>()
    var validation = AmountValidation()

    init {
        amount.value = "0"
        referenceNumber.value = ReferenceNumber()
    }
}
