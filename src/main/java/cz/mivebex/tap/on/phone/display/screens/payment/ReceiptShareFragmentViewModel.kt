/*
 * Holds which receipt form, QR code or text, is shown, as observable LiveData that starts out as
 * TEXT.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ReceiptShareFragmentViewModel: ViewModel() {
    internal var receiptTypeDisplayed = MutableLiveData<ReceiptDisplayType>()

    init {
        receiptTypeDisplayed.value = ReceiptDisplayType.TEXT
    }

    internal enum class ReceiptDisplayType {
        QR_CODE,
        TEXT
    }
}
