/*
 * Shows a declined-payment alert that puts the failure text in a detail line, with an OK button
 * and a button that copies the text to the clipboard. The companion show call is the entry point.
 * It stores the message and an RxJava SingleSubject on a new instance and adds that instance to
 * the parent's fragment manager. onCreateDialog builds the alert from the message. Closing the
 * dialog ends in onDismiss, which emits 0 to the subject so the caller can continue.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentErrorBinding
import cz.mivebex.tap.on.phone.databinding.SnippetPaymentErrorTitleBinding
import cz.mivebex.tap.on.phone.display.components.SingleToast

import io.reactivex.rxjava3.subjects.SingleSubject

class PaymentErrorDialog : DialogFragment() {

    /**
     * Only show sets this, and it is not saved into arguments, so an instance created any other
     * way has it unset.
     */
    private lateinit var message: String
    private var subject: SingleSubject<Int>? =null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())

        val inflater: LayoutInflater = requireActivity().layoutInflater
        val binding = FragmentPaymentErrorBinding.inflate(inflater, null, false)

        val titleView = SnippetPaymentErrorTitleBinding.inflate(requireActivity().layoutInflater, null, false)

        // When message is unset, for example after the system recreates the fragment through its
        // no-argument constructor, the dialog is dismissed at once and the default dialog is
        // returned instead of the alert.
        if(!::message.isInitialized) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }

        titleView.title.setText(getString(R.string.transaction_result_state_extended_declined))
        titleView.error.visibility = View.GONE;

        binding.errorMessage.setText(requireContext().getString(R.string.payment_error_message))
        binding.errorDetail.setText(requireContext().getString(R.string.payment_error_details, message))

        builder.setView(binding.root)
        builder.setCustomTitle(titleView.root)

        builder.setPositiveButton(R.string.text_ok) { _, _ ->
            dialog?.dismiss()
        }

        if (message != null) {
            builder.setNegativeButton(R.string.payment_error_clipboard_copy) { _, _ ->
                copyToClipboard(message)
                dialog?.dismiss()
            }
        }

        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // A SingleSubject keeps only its first success, so later calls here emit nothing more.
        subject?.onSuccess(0)
        super.onDismiss(dialog)
    }

    private fun copyToClipboard(logs: String) {
        val context = this.context
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(null, logs)
        clipboard!!.setPrimaryClip(clip)

        SingleToast.show(context, R.string.payment_error_clipboard_copied, Toast.LENGTH_LONG)
    }

    companion object {
        fun show(parent: Fragment, message: String, subject: SingleSubject<Int>): DialogFragment {
            val dialog = PaymentErrorDialog()
            dialog.message = message
            dialog.subject = subject

            // commitAllowingStateLoss lets the dialog be added even after the parent's state has
            // been saved.
            parent.parentFragmentManager.beginTransaction()
                .add(dialog, "PaymentErrorDialog").addToBackStack(null)
                .commitAllowingStateLoss()

            return dialog
        }
    }


}
