/*
 * Shows a bottom sheet that the user cannot cancel, where they decide what to do with a payment
 * left pending, and hands the choice to the caller as one integer action code through a
 * SingleSubject. The caller creates it through attach, which stores the subject and commits the
 * fragment. onViewCreated reads the pending record from the transaction layer and uses the
 * configured recovery type to decide which buttons appear. Each button emits its code and
 * dismisses the sheet; ignore and stop first ask for confirmation in a separate alert.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import cz.mivebex.tap.on.phone.FlavorSpecificConstants.PAYMENT_RECOVERY_SUPPORT
import cz.mivebex.tap.on.phone.FlavorSpecificConstants.PAYMENT_RECOVERY_TYPE
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.common.TransactionPending
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentPendingBinding
import cz.mivebex.tap.on.phone.display.setExpandedFixed
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.payment.PaymentRecoveryType
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionPendingParam

import io.reactivex.rxjava3.subjects.SingleSubject

import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

/**
 * Lowest attempt count at which the stop button appears in SIMPLE recovery mode: with 2, a pending
 * record at attempt 1 hides it and one at attempt 2 shows it.
 */
const val PENDING_STOPPABLE_ATTEMPT_THRESHOLD = 2

/**
 * Result codes pushed into the subject; the caller compares the value it receives against these,
 * so a change here must be matched where the subject is consumed.
 */
const val ACTION_SYNCHRONIZE = 0
const val ACTION_SUPPORT = 1
const val ACTION_IGNORE = 2
const val ACTION_STOP = 3
const val ACTION_CLOSE = -1

class PaymentPendingDialog : BottomSheetDialogFragment() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PaymentPendingDialog::class.java)

        fun attach(parent: Fragment, subject: SingleSubject<Int>): PaymentPendingDialog =
            PaymentPendingDialog().apply {
                // Not cancellable, so back press or a tap outside cannot close the sheet without a
                // result; the subject is assigned before the fragment is committed, so it exists
                // before any click.
                isCancelable = false
                retainInstance = true
                this.subject = subject
            }.also {
                // Added to the parent's own fragment manager, not its child manager;
                // commitAllowingStateLoss lets this run even after state was saved, though the
                // dialog is then not restored with that state.
                parent.parentFragmentManager.beginTransaction()
                    .add(it, "PaymentPendingDialog")
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
    }

    private lateinit var binding: FragmentPaymentPendingBinding
    /**
     * Assigned only in attach; a dialog created any other way has no subject, and any button click
     * would throw.
     */
    private lateinit var subject: SingleSubject<Int>
    private val transactionLayer : ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)


    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.setExpandedFixed(0.62f)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPaymentPendingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pending: TransactionPending? = transactionLayer.getValue(TransactionPendingParam::class.java)
        val currentTransaction: Transaction? = transactionLayer.getValue(TransactionCurrentParam::class.java)

        with(binding) {
            // NORMAL shows support only when the flavor flag allows it and always shows ignore;
            // SIMPLE hides both and may show stop; any other recovery type hides all three.
            actionSupport.isVisible = when (PAYMENT_RECOVERY_TYPE) {
                PaymentRecoveryType.NORMAL -> PAYMENT_RECOVERY_SUPPORT
                else -> false
            }
            actionIgnore.isVisible = when (PAYMENT_RECOVERY_TYPE) {
                PaymentRecoveryType.NORMAL -> true
                else -> false
            }
            actionStop.isVisible = when (PAYMENT_RECOVERY_TYPE) {
                PaymentRecoveryType.SIMPLE -> {
                    //specific display option for simple mode
                    howToResolveText.isGone = true
                    (pending?.attempt ?: 0) >= PENDING_STOPPABLE_ATTEMPT_THRESHOLD
                }

                else -> false
            }

            actionSynchronize.setOnClickListener {
                // A SingleSubject keeps only its first value, so this emit gives the caller
                // exactly this choice before the sheet closes.
                subject.onSuccess(ACTION_SYNCHRONIZE)
                dismiss()
            }
            actionSupport.setOnClickListener {
                subject.onSuccess(ACTION_SUPPORT)
                dismiss()
            }
            actionIgnore.setOnClickListener {
                // Ignore is confirmed in a separate alert; answering no closes only the alert and
                // leaves the sheet open for another choice.
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.transaction_pending_actions_ignore_confirm_title))
                    .setMessage(getString(R.string.transaction_pending_actions_ignore_confirm_message))
                    .setPositiveButton(getString(R.string.text_yes)) { _, _ ->
                        subject.onSuccess(ACTION_IGNORE)
                        SingleToast.show(
                            requireContext(),
                            getString(R.string.transaction_pending_resolution_confirmation_ignored),
                            Toast.LENGTH_LONG
                        )
                        dismiss()
                    }
                    .setNegativeButton(getString(R.string.text_no)) { _, _ ->

                    }
                    .create().show()
            }
            // Same confirmation flow as ignore, but no toast follows the result.
            actionStop.setOnClickListener {
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.transaction_pending_actions_stop_confirm_title))
                    .setMessage(getString(R.string.transaction_pending_actions_stop_confirm_message))
                    .setPositiveButton(getString(R.string.text_yes)) { _, _ ->
                        subject.onSuccess(ACTION_STOP)
                        dismiss()
                    }
                    .setNegativeButton(getString(R.string.text_no)) { _, _ ->

                    }
                    .create().show()
            }
        }
    }

}
