/*
 * Asks the user for an email address and, on Send, passes a file and a subject to an email app
 * through the system chooser. show() fills subject and fileUri directly on the new fragment and
 * then shows it. onCreateDialog builds the Material alert dialog around the inflated layout,
 * attaches a text watcher that turns the Send button and the error text on or off, and builds an
 * ACTION_SEND intent when Send is tapped. The dialog field is assigned only at the end of
 * onCreateDialog, so the watcher checks it before use; a show listener makes Send start disabled.
 */
package cz.mivebex.tap.on.phone.display.components

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.DialogSendEmailBinding
import cz.mivebex.tap.on.phone.utils.isValidEmail
import org.slf4j.LoggerFactory

class SendEmailDialog : DialogFragment() {

    /**
     * Inflated in onCreateDialog and read later by the text watcher and the Send handler.
     */
    private lateinit var binding: DialogSendEmailBinding
    /**
     * Set only by show(); reading it before that throws, so the dialog has to be opened through
     * show().
     */
    private lateinit var subject: String
    private lateinit var fileUri: Uri
    /**
     * Assigned from builder.create() at the end of onCreateDialog; the watcher needs it to reach
     * the Send button.
     */
    private lateinit var dialog: AlertDialog

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SendEmailDialog::class.java)

        /**
         * Puts the arguments into fields rather than a Bundle, then shows the dialog in the
         * parent's parentFragmentManager under the tag "SendEmailDialog".
         */
        fun show(parent: Fragment, subject: String, fileUri: Uri): DialogFragment {
            val dialog = SendEmailDialog()
            dialog.subject = subject
            dialog.fileUri = fileUri
            // Retained across a rotation, so both fields are still set when Send is tapped.
            dialog.retainInstance = true
            dialog.show(parent.parentFragmentManager, "SendEmailDialog")
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(getString(R.string.send_email_dialog_title))
        builder.setMessage(getString(R.string.send_email_dialog_message))
        binding = DialogSendEmailBinding.inflate(layoutInflater)
        builder.setView(binding.root)

        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Guards against edits that arrive before dialog is assigned on the last lines of
                // onCreateDialog.
                if (this@SendEmailDialog::dialog.isInitialized) {
                    val validEmail = isValidEmail(s.toString())
                    if (validEmail) {
                        // getButton can return null while the buttons do not exist yet, hence the
                        // ?. call.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
                        binding.inputLayout.error = null
                    } else {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
                        binding.inputLayout.error = getString(R.string.send_email_dialog_invalid_format)
                    }
                }
            }
        })

        builder.setPositiveButton(getString(R.string.send_email_dialog_send)) { dialog, which ->
            LOGGER.debug("Send clicked")
            // Send is normally enabled only after a valid address, but the empty case still falls
            // through to the toast below.
            val email = binding.input.text.toString()
            if (email.isNotEmpty()) {
                val i = Intent(Intent.ACTION_SEND)
                // Lets the receiving app read the file behind fileUri.
                i.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // The wildcard MIME type lets any app that accepts ACTION_SEND appear in the
                // chooser.
                i.type = "*/*"
                // EXTRA_EMAIL expects an array of recipients; here it holds the one typed address.
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                i.putExtra(Intent.EXTRA_SUBJECT, subject)
                i.putExtra(Intent.EXTRA_STREAM, fileUri)
                startActivity(Intent.createChooser(i, getString(R.string.content_share_dialog_choose_app)))
            } else {
                SingleToast.show(requireContext(), getString(R.string.send_email_dialog_error), Toast.LENGTH_LONG)
            }
        }

        // Cancel only logs; the alert dialog closes itself after either button.
        builder.setNegativeButton(getString(R.string.text_cancel)) { dialog, which ->
            LOGGER.debug("Cancel clicked")
        }

        dialog = builder.create()
        // Send is disabled each time the dialog appears, so the user must type a valid address
        // before the watcher enables it.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
        }
        return dialog
    }



}
