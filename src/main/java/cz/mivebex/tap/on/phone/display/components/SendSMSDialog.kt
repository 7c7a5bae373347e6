/*
 * Collects a phone number with a country picker and, on Send, opens an SMS app with a prefilled
 * message through the chooser. show() stores the message on the new fragment before showing it.
 * onCreateDialog links the picker to the number field, and the picker's validity callback turns
 * the Send button and the error text on or off. It also sets colours for night or day theme and a
 * fixed hint size. Send then builds an ACTION_SENDTO intent with an smsto: URI. Send starts
 * disabled when the dialog is shown, and the callback checks that dialog is assigned, because that
 * happens only at the end.
 */
package cz.mivebex.tap.on.phone.display.components

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.DialogSendSmsBinding
import cz.mivebex.tap.on.phone.utils.isNightTheme
import org.slf4j.LoggerFactory

class SendSMSDialog : DialogFragment() {
    private lateinit var binding: DialogSendSmsBinding
    /**
     * Set only by show(); the Send handler reads it as the SMS body.
     */
    private lateinit var message: String
    private lateinit var dialog: AlertDialog

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SendSMSDialog::class.java)

        fun show(parent: Fragment, message: String): DialogFragment {
            val dialog = SendSMSDialog()
            dialog.message = message
            // Retained across a rotation, so message is still set when Send is tapped.
            dialog.retainInstance = true
            dialog.show(parent.parentFragmentManager, "SendSMSDialog")
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(getString(R.string.send_sms_dialog_title))
        builder.setMessage(getString(R.string.send_sms_dialog_message))
        binding = DialogSendSmsBinding.inflate(layoutInflater)
        builder.setView(binding.root)

        // Lets the picker judge the typed number together with its selected country code; validity
        // changes then reach the listener below.
        binding.country.registerCarrierNumberEditText(binding.input)
        // it is true when the full number has become valid; the Send button and the error message
        // follow it.
        binding.country.setPhoneNumberValidityChangeListener {
            if (::dialog.isInitialized) {
                if (it) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
                    binding.inputLayout.error = null
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
                    binding.inputLayout.error = getString(R.string.send_sms_dialog_invalid_format)
                }
            }
        }

        // In night theme the picker's text, arrow and popup text use colorTitle; in day theme the
        // picker keeps its own colours.
        if (binding.country.isNightTheme()) {
            binding.country.setContentColor(ContextCompat.getColor(requireContext(), R.color.colorTitle))
            binding.country.setArrowColor(ContextCompat.getColor(requireContext(), R.color.colorTitle))
            binding.country.setDialogTextColor(ContextCompat.getColor(requireContext(), R.color.colorTitle))
        }

        // The separate arrow view is tinted in both themes: colorTitle at night, colorGray by day.
        if (binding.countryArrow.isNightTheme()) {
            binding.countryArrow.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorTitle))
        } else {
            binding.countryArrow.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorGray))
        }

        // The span covers the whole hint string and uses dip units (true), so the hint is 15dp
        // whatever size the typed text has.
        val customFontSizeHint = SpannableString(getString(R.string.send_sms_dialog_input_hint))
        customFontSizeHint.setSpan(AbsoluteSizeSpan(15, true), 0, getString(R.string.send_sms_dialog_input_hint).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.input.hint = customFontSizeHint
        if (binding.input.isNightTheme()) {
            binding.input.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorTitle))
        } else {
            binding.input.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
        }


        builder.setPositiveButton(getString(R.string.send_sms_dialog_send)) { dialog, which ->
            LOGGER.debug("Send clicked")
            val num = binding.input.text.toString()

            if (num.isNotEmpty() && binding.country.isValidFullNumber) {
                val smsIntent = Intent(Intent.ACTION_SENDTO)
                // For code 420 and num "123456789", phone is "+420 123456789"; Uri.encode then
                // turns the plus and the space into %2B and %20 inside the smsto: URI.
                val phone = "+" + binding.country.selectedCountryCode + " " + num
                LOGGER.debug("Phone: $phone")
                LOGGER.debug("Message: $message")
                smsIntent.data = Uri.parse("smsto:" + Uri.encode(phone))
                // "sms_body" is the extra that carries the prefilled message text.
                smsIntent.putExtra("sms_body", message)
                startActivity(Intent.createChooser(smsIntent, getString(R.string.content_share_dialog_choose_app)))
            } else if (!binding.country.isValidFullNumber) {
                SingleToast.show(requireContext(), getString(R.string.send_sms_dialog_error), Toast.LENGTH_LONG)
            }
        }

        builder.setNegativeButton(getString(R.string.text_cancel)) { dialog, which ->
            LOGGER.debug("Cancel clicked")
        }

        dialog = builder.create()
        // Send starts disabled; only the picker's validity callback enables it.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
        }
        return dialog
    }


}
