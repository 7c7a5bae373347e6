/*
 * Singleton IDialogHandler that builds payment dialogs and attaches them to the parent of a
 * registered fragment. registerFragment must run before any show, and registerLoading before any
 * LOADING show or hide, because these lateinit fields throw if they are read while unset. Each
 * show first dismisses the tracked dialog. It then launches a coroutine on the fragment's
 * lifecycleScope that polls until the fragment has a parent, builds the dialog and stores it in
 * dialogFragment. Results go back through the SingleSubject handed to the dialog. blockingShow
 * returns as soon as the coroutine is launched, so any waiting happens on the subject.
 */
package cz.mivebex.tap.on.phone.display

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentBusyDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentErrorDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentPendingDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentPendingStoppedDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentPendingSupportDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentReceiptDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentWaitingDialog
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionErrorParam

import io.reactivex.rxjava3.subjects.SingleSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent.inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object FragmentDialogHandler : IDialogHandler {

    private val LOGGER : Logger = LoggerFactory.getLogger(FragmentDialogHandler::class.java)

    /**
     * Pause between readiness checks. With 10 attempts, the total wait is at most about 5000 ms
     * (10 × 500 ms) before display goes ahead.
     */
    private const val FRAGMENT_DISPLAY_DELAY = 500L
    private const val FRAGMENT_DISPLAY_MAX_ATTEMPTS = 10

    /**
     * Resolved from Koin on first access, so Koin must be started before a RESULT, ERROR or
     * TIMEOUT dialog is built.
     */
    private val transactionLayer : ITransactionLayer by inject(ITransactionLayer::class.java)
    private val databaseModule : IDatabaseModule by inject(IDatabaseModule::class.java)

    /**
     * Dialogs attach to this fragment's parent, and its lifecycleScope runs the display coroutine.
     */
    internal lateinit var fragment : Fragment

    /**
     * The dialog currently shown, or null. A LOADING show sets it to null because the loading view
     * is not a DialogFragment.
     */
    internal var dialogFragment : DialogFragment? = null

    internal lateinit var loadingViewShow : () -> Unit
    private lateinit var loadingViewHide : () -> Unit

    fun registerFragment(fragment : Fragment) {
        this.fragment = fragment
    }

    fun registerLoading(loadingViewShow : () -> Unit, loadingViewHide : () -> Unit) {
        this.loadingViewShow = loadingViewShow
        this.loadingViewHide = loadingViewHide
    }

    /**
     * Hands the caller's subject to the same path as show(dialogType), so the dialog reports its
     * result through it.
     */
    override fun blockingShow(dialogType: DialogType, subject: SingleSubject<Int>) {
        return show(dialogType, subject)
    }

    override fun show(dialogType: DialogType) {
        show(dialogType, null)
    }

    /**
     * The old dialog is dismissed synchronously on the calling thread. The new one is assigned
     * later, inside the coroutine.
     */
    private fun show(dialogType: DialogType, subject: SingleSubject<Int>? = null) {
        //show dialog for specified type of display action

        dismissPreviousDialog()

        // Fragment transactions need the main thread. The coroutine is cancelled when the
        // fragment's lifecycle is destroyed.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            //wait for GUI ready
            waitForGUIReady()

            dialogFragment = when(dialogType) {
                DialogType.RESULT -> {
                    // Only RESULT accepts a null subject. It needs a current Transaction, or
                    // requireValue throws.
                    val transaction = transactionLayer.requireValue(TransactionCurrentParam::class.java)
                    PaymentReceiptDialog.attach(fragment.requireParentFragment(), transaction, subject)
                }
                DialogType.WAITING -> {
                    // WAITING, ERROR, TIMEOUT and BUSY need a subject, so they are reachable only
                    // through blockingShow. A null subject throws here, inside the coroutine.
                    PaymentWaitingDialog.attach(fragment.requireParentFragment(), subject!!)
                }
                DialogType.ERROR -> {
                    val errCode = transactionLayer.requireValue(TransactionErrorParam::class.java)
                    PaymentErrorDialog.show(fragment.requireParentFragment(), errCode,subject!!)
                }
                // TIMEOUT reuses the error dialog with the stored error code, so it looks the same
                // as ERROR.
                DialogType.TIMEOUT -> {
                    val errCode = transactionLayer.requireValue(TransactionErrorParam::class.java)
                    PaymentErrorDialog.show(fragment.requireParentFragment(), errCode, subject!!)
                }
                DialogType.BUSY -> {
                    PaymentBusyDialog.attach(fragment.requireParentFragment(), subject!!)
                }
                DialogType.LOADING -> {
                    // Shows the loading view through the registered callback and leaves no tracked
                    // dialog, so the next dismiss has nothing to close.
                    loadingViewShow(); null
                }
                else -> {
                    // Thrown inside the coroutine, not back to the caller.
                    throw IllegalStateException("Unsupported dialog ${dialogType}")
                }
            }
        }
    }

    override fun show(selection: SelectionType, subject: SingleSubject<Int>) {
        //show dialog for specified type of display action

        dismissPreviousDialog()

        fragment.lifecycleScope.launch(Dispatchers.Main) {
            //wait for GUI ready
            waitForGUIReady()

            dialogFragment = when(selection) {
                SelectionType.PENDING -> {
                    PaymentPendingDialog.attach(fragment.requireParentFragment(), subject)
                }
                SelectionType.SUPPORT_RESULT -> {
                    // Needs a stored last transaction. If the database returns none, !! throws.
                    val transaction = databaseModule.getLastTransaction()!!
                    PaymentPendingSupportDialog.attach(fragment.requireParentFragment(), transaction, subject)
                }
                SelectionType.STOP_RESULT ->  {
                    PaymentPendingStoppedDialog.attach(fragment.requireParentFragment(), subject)
                }

            }
        }
    }

    /**
     * Only LOADING has an effect. Any other type leaves the current dialog on screen.
     */
    override fun hide(dialogType: DialogType) {
        //hide dialog which is being displayed in activity context

        //TODO -> perform hide of specified dialog type!!
        if (dialogType == DialogType.LOADING) {
            loadingViewHide()
        }
    }

    private fun dismissPreviousDialog() {
        // Allowing state loss keeps the dismissal from failing after the host has saved its state.
        dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = null
    }

    /**
     * A method used for suspend of activity thread until TAP activity and DialogHandler is ready.
     */
    private suspend fun waitForGUIReady() {
        var attempts = FRAGMENT_DISPLAY_MAX_ATTEMPTS

        // Because of the post-decrement, checks run while attempts goes from 10 down to 1, so
        // there are at most ten checks. After the last failed check the method returns and display
        // goes ahead.
        while(attempts-- > 0) {
            // Ready means the fragment is a child fragment. A fragment attached directly to an
            // activity counts as not ready.
            val isFragmentAttached = if (fragment.parentFragment == null) {
                if (fragment.context == null) {
                    LOGGER.error("Fragment ${fragment} is not attached to any fragment or host")
                } else {
                    LOGGER.error("Fragment ${fragment} is not a child fragment, it is directly attached to ${fragment.context}")
                }

                false
            } else {
                LOGGER.info("Fragment ${fragment} is attached to activity ${fragment.context}")
                true
            }

            if (isFragmentAttached) {
                break
            } else {
                delay(FRAGMENT_DISPLAY_DELAY)
            }
        }
    }
}
