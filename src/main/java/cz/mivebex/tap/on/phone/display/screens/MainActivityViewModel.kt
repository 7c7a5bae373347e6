/*
 * Holds four boolean flags for the main screen, three banner visibilities and a keep-screen-on
 * switch, and each starts as false. Every flag is its own MutableLiveData, so an observer gets the
 * current value when it subscribes and each later change. The setters write through setValue,
 * which must be called on the main thread.
 */
package cz.mivebex.tap.on.phone.display.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val bannerPendingTransactionVisibility = MutableLiveData(false)
    private val bannerStoppedTransactionVisibility = MutableLiveData(false)
    private val bannerPaymentProcessorVisibility = MutableLiveData(false)
    private val keepScreenOn = MutableLiveData(false)

    /**
     * The public observables are the same objects as the private fields, so a caller can also
     * change values through them and bypass the setters.
     */
    val pendingBannerVisibilityObservable: MutableLiveData<Boolean> = bannerPendingTransactionVisibility

    val keepScreenOnObservable: MutableLiveData<Boolean> =  keepScreenOn

    fun setPendingBannerVisibility(isVisible: Boolean) {
        this.bannerPendingTransactionVisibility.value = isVisible
    }

    val stoppedBannerVisibilityObservable: MutableLiveData<Boolean> = bannerStoppedTransactionVisibility

    fun setStoppedBannerVisibility(isVisible: Boolean) {
        this.bannerStoppedTransactionVisibility.value = isVisible
    }

    val paymentProcessorBannerVisibilityObservable: MutableLiveData<Boolean> = bannerPaymentProcessorVisibility

    fun setPaymentProcessorBannerVisibility(isVisible: Boolean) {
        this.bannerPaymentProcessorVisibility.value = isVisible
    }

    fun setKeepScreenOn(keepScreenOn: Boolean) {
        this.keepScreenOn.value = keepScreenOn
    }
}
