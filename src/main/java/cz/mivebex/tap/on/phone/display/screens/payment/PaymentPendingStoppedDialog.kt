/*
 * Shows a bottom sheet that the user cannot cancel, telling them a pending payment was stopped,
 * and reports the acknowledgement through a SingleSubject. attach stores the subject and commits
 * the fragment to the parent's fragment manager. onViewCreated reads the current transaction from
 * the transaction layer only to pick the wording. The single OK button emits SELECTION_STOP_OK and
 * dismisses.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentPendingStoppedBinding
import cz.mivebex.tap.on.phone.display.SELECTION_STOP_OK
import cz.mivebex.tap.on.phone.display.setExpandedFixed
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam

import io.reactivex.rxjava3.subjects.SingleSubject

import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

class PaymentPendingStoppedDialog : BottomSheetDialogFragment() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PaymentPendingStoppedDialog::class.java)

        fun attach(parent: Fragment, subject: SingleSubject<Int>): PaymentPendingStoppedDialog =
            PaymentPendingStoppedDialog().apply {
                // Same attach pattern as the pending dialog: there is no cancel path, so OK is the
                // only way out, and the subject is set before the commit.
                isCancelable = false
                retainInstance = true
                this.subject = subject
            }.also {
                parent.parentFragmentManager.beginTransaction()
                    .add(it, "PaymentPendingStoppedDialog")
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
    }

    private lateinit var binding: FragmentPaymentPendingStoppedBinding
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
        binding = FragmentPaymentPendingStoppedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currentTransaction: Transaction? = transactionLayer.getValue(TransactionCurrentParam::class.java)

        with(binding) {
            // Only a reversal swaps in the reversal message and button text; any other type, or no
            // current transaction, keeps the layout's default texts.
            if(currentTransaction?.type == TransactionType.REVERSAL){
                message.text = getString(R.string.transaction_pending_stopped_message_reversal)
                ok.text = getString(R.string.transaction_pending_stopped_ok_reversal)
            }

            ok.setOnClickListener {
                // This is the only result the sheet sends; because the subject is a SingleSubject,
                // a second tap before dismissal delivers nothing new.
                subject.onSuccess(SELECTION_STOP_OK)
                dismiss()
            }
        }
    }

}
