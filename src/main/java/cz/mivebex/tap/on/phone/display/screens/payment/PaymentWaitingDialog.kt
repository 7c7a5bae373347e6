/*
 * Shows a bottom sheet while a transaction waits before its next retry. It reads the attempt
 * number and a delay in milliseconds from the transaction layer, shows the attempt counter and
 * counts down once per second. The caller's subject gets ACTION_TIMEOUT when the countdown reaches
 * zero or ACTION_ABORT on the abort button; either path dismisses the sheet. attach has to set the
 * subject before the view is created, because both paths use it.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentWaitingBinding
import cz.mivebex.tap.on.phone.display.setExpandedFixed
import cz.mivebex.tap.on.phone.flows.actions.RepeatResultAction
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionWaitingParam

import io.reactivex.rxjava3.subjects.SingleSubject

import kotlin.concurrent.timer

import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

/**
 * These are the values emitted to the subject passed to attach.
 */
const val ACTION_TIMEOUT = 0

const val ACTION_ABORT = 1

class PaymentWaitingDialog : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentPaymentWaitingBinding

    /**
     * This is resolved lazily from Koin on first access, which happens in onViewCreated.
     */
    private val transactionLayer by KoinJavaComponent.inject<ITransactionLayer>(ITransactionLayer::class.java)

    // Emits 0 when the countdown runs out, 1 when aborted
    lateinit var subject: SingleSubject<Int>

    override fun onStart() {
        super.onStart()

        (dialog as? BottomSheetDialog)?.apply {
            setExpandedFixed(0.62f)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPaymentWaitingBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // attempt and delay here drive the attempt text and the countdown.
        val transactionWaiting = transactionLayer.requireValue(TransactionWaitingParam::class.java)

        binding.progress.indeterminateDrawable.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP))
        // Attempt 0 hides the counter. Otherwise the format string receives the current attempt
        // and RepeatResultAction.REPEAT_ATTEMPTS as its two arguments.
        if (transactionWaiting.attempt == 0) {
            binding.attempt.visibility = View.GONE
        } else {
            binding.attempt.text = String.format(getString(R.string.transaction_waiting_attempt), transactionWaiting.attempt, RepeatResultAction.REPEAT_ATTEMPTS)
        }

        var delay = transactionWaiting.delay
        // The timer ticks on a background thread, with the first tick immediate. For example, a
        // delay of 3000 shows 3, 2, 1 and then 0, and timeout fires on the fourth tick, about 3 s
        // in. Integer division shows 2500 as 2.
        timer(initialDelay = 0, period = 1000) {
            // Stop counting once the dialog is gone
            if (!isAdded) {
                // After abort or timeout dismisses the sheet, the next tick sees isAdded false and
                // stops the timer.
                cancel()
                return@timer
            }
            val text = String.format(getString(R.string.transaction_waiting_next_try), delay / 1000)
            // Views may only be touched on the main thread, so the text is posted from the timer
            // thread.
            binding.timeout.post { binding.timeout.text = text }
            if (delay <= 0) {
                subject.onSuccess(ACTION_TIMEOUT)
                // Allowing state loss keeps the dismissal from throwing if the host's state has
                // already been saved.
                dismissAllowingStateLoss()
            }
            // The decrement comes after the check, so the value 0 is displayed on the tick that
            // fires the timeout.
            delay -= 1000L
        }

        binding.actionAbort.setOnClickListener {
            subject.onSuccess(ACTION_ABORT)
            dismissAllowingStateLoss()
        }
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(PaymentWaitingDialog::class.java)

        fun attach(parent: Fragment, subject: SingleSubject<Int>): PaymentWaitingDialog {
            return PaymentWaitingDialog()
                .apply {
                    isCancelable = false
                    // retainInstance keeps this object across activity recreation, so the subject
                    // assigned here is still set afterwards.
                    retainInstance = true
                    this.subject = subject
                }
                .also { dialog ->
                    parent
                        .parentFragmentManager
                        .beginTransaction()
                        .add(dialog, "PaymentWaitingDialog")
                        .addToBackStack(null)
                        .commitAllowingStateLoss()
                }
        }
    }
}
