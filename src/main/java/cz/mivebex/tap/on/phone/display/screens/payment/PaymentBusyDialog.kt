/*
 * Shows a non-cancelable bottom sheet with a progress spinner and a seconds countdown, whose
 * length comes from the TransactionBusyParam held by the transaction layer. attach builds the
 * dialog, gives it the SingleSubject and adds it to the fragment manager that hosts the parent. A
 * Timer ticks every second off the main thread and posts the label text to the view. When the
 * count reaches zero it emits 0 to the subject, dismisses the dialog and cancels itself.
 * Destroying the view cancels the timer early.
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
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentBusyBinding
import cz.mivebex.tap.on.phone.display.setExpandedFixed
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionBusyParam
import io.reactivex.rxjava3.subjects.SingleSubject
import java.util.Timer
import java.util.TimerTask
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

open class PaymentBusyDialog : BottomSheetDialogFragment() {
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)

    private lateinit var binding: FragmentPaymentBusyBinding

    internal lateinit var subject: SingleSubject<Int>

    private var countdownTimer: Timer? = null

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PaymentBusyDialog::class.java)

        // The subject must be set here; without it the countdown closes the dialog but emits nothing.
        fun attach(parent: Fragment, subject: SingleSubject<Int>): PaymentBusyDialog {
            // Not cancelable, so only the countdown closes it; retainInstance keeps this instance,
            // with its subject, across activity recreation.
            return PaymentBusyDialog().apply {
                isCancelable = false
                retainInstance = true

                this.subject = subject
            }.also {
                with (parent.parentFragmentManager.beginTransaction()) {
                    add(it, "PaymentBusyDialog")
                    addToBackStack(null)
                    // Allowing state loss keeps the commit from throwing when the host has already
                    // saved its state.
                    commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        (dialog as? BottomSheetDialog)?.setExpandedFixed(0.62f)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPaymentBusyBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the busy parameter is missing.
        val parameter = transactionLayer.requireValue(TransactionBusyParam::class.java)
        val delay = parameter.delay

        binding.run {
            progress.indeterminateDrawable.setColorFilter(
                PorterDuffColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
            )

            // Counts down in milliseconds: with a delay of 3000 the label reads 3, 2, 1 and 0 on
            // ticks one second apart, and the fourth tick, about three seconds in, emits and
            // closes the dialog.
            var timeout = delay

            val timer = Timer()
            countdownTimer = timer
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        val text = getString(R.string.transaction_busy_timeout).format(timeout / 1000)
                        // run executes on the Timer thread, so the label is updated by posting to
                        // the view's UI thread.
                        binding.timeout.post { binding.timeout.text = text }

                        if (timeout <= 0) {
                            if (::subject.isInitialized) {
                                subject.onSuccess(0)
                            }

                            dismissAllowingStateLoss()

                            // Stop ticking once the dialog is gone
                            timer.cancel()
                        }

                        timeout -= 1000
                    }
                }, 0L, 1000L
            )
        }
    }

    /**
     * Stops further ticks, so a countdown cut short by teardown never emits to the subject.
     */
    override fun onDestroyView() {
        countdownTimer?.cancel()
        super.onDestroyView()
    }
}
