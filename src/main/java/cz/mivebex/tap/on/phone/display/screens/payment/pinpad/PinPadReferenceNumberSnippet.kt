/*
 * Lets the user type a reference number into a text field on one page of the pin pad pager, and
 * writes every edit into the parent's model as a new ReferenceNumber. Selecting the page sets the
 * title, mirrors the model's error onto the input layout, shows the soft keyboard and attaches the
 * text watcher. Unselecting undoes those steps. The keyboard type and input filter are fixed once,
 * at construction, from a flavor constant.
 */
package cz.mivebex.tap.on.phone.display.screens.payment.pinpad

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.display.components.ISnippetPager
import cz.mivebex.tap.on.phone.display.components.SnippetBase
import cz.mivebex.tap.on.phone.payment.ReferenceNumber

import org.slf4j.LoggerFactory

class PinPadReferenceNumberSnippet(
	private val context: Fragment,
	private val parent: PinPadSnippet
) : SnippetBase(
	parent.binding.pinpadReferenceNumber.root
), ISnippetPager {
	companion object {
		private val LOGGER = LoggerFactory.getLogger(PinPadReferenceNumberSnippet::class.java)
	}

	private val binding = parent.binding.pinpadReferenceNumber
	private val inputMethodManager = context.requireActivity()
		.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

	private val textWatcherListener = object : TextWatcher {
		override fun afterTextChanged(s: Editable) {}

		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

		override fun onTextChanged(value: CharSequence, start: Int, before: Int, count: Int) {
			// Rebuilds the model value from the whole field text on every change, so the model
			// always matches what is shown.
			parent.model.referenceNumber.value = ReferenceNumber(value.toString())
		}
	}

	fun clear() {
		binding.pinpadInput.setText("")
	}

	private fun showKeyboard() {
		LOGGER.info("Keyboard shown")
		binding.pinpadInput.requestFocus()
		inputMethodManager.showSoftInput(binding.pinpadInput, 0)
		// Removing before adding keeps a single watcher when showKeyboard runs again, for example
		// on a repeated click, so each edit is written to the model only once.
		binding.pinpadInput.removeTextChangedListener(textWatcherListener)
		binding.pinpadInput.addTextChangedListener(textWatcherListener)
	}

	private fun hideKeyboard() {
		LOGGER.info("Keyboard hidden")
		inputMethodManager.hideSoftInputFromWindow(context.requireView().windowToken, 0)
		binding.pinpadInput.removeTextChangedListener(textWatcherListener)
	}

	override fun onSelected() {
		LOGGER.info("Snippet selected")
		parent.binding.pinpadTitle.text = context.getString(R.string.payment_enter_invoice_id)
		// Paired with removeObservers in onUnSelected. That call drops every observer on error
		// that this fragment owns, not just this one.
		parent.model.error.observe(context) {
			binding.pinpadInputLayout.error = it
		}
		showKeyboard()
	}

	override fun onUnSelected() {
		LOGGER.info("Snippet unselected")
		parent.model.error.removeObservers(context)
		hideKeyboard()
	}

	init {
		binding.pinpadInput.setOnClickListener {
			showKeyboard()
		}
		binding.pinpadInput.inputType = when (FlavorSpecificConstants.REFERENCE_NUMBER_KEYBOARD) {
			ReferenceNumber.ReferenceNumberKeyboard.NUMERICAL -> {
				InputType.TYPE_CLASS_NUMBER
			}

			else -> {
				// Rejects input that doesn't match the current reference number's validation regex
				binding.pinpadInput.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
					val regex = parent.model.referenceNumber.value?.validationRegex
					return@InputFilter if ((regex != null) && regex.matches(source.toString())) null else ""
				})
				InputType.TYPE_CLASS_TEXT
			}
		}
	}
}
