/*
 * Hosts the pin pad: a keypad bound to the model's amount and validation, and a pager holding the
 * amount page and, only when enabled, the reference number page. The child pages reach back
 * through the internal binding and model. Errors travel through model.error, which the reference
 * page shows while it is selected.
 */
package cz.mivebex.tap.on.phone.display.screens.payment.pinpad

import androidx.fragment.app.Fragment

import cz.mivebex.tap.on.phone.databinding.SnippetPaymentPinpadBinding
import cz.mivebex.tap.on.phone.display.components.SnippetBase
import cz.mivebex.tap.on.phone.display.components.SnippetsPager
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentViewModel
import cz.mivebex.tap.on.phone.payment.ReferenceNumber

class PinPadSnippet(
	private val context: Fragment,
	internal val binding: SnippetPaymentPinpadBinding,
	internal val model: PaymentViewModel,
	private val isReferenceNumberEnabled: Boolean = false
) : SnippetBase(binding.root) {
	private val keyboard =
		PinPadKeyboardSnippet(binding.pinpadKeyboard, model.amount, model.validation)
	/**
	 * The amount page is inserted first and is the initial selection.
	 */
	private val snippets = SnippetsPager(binding.pinpadSnippetsPager).apply {
		insert(PinPadAmountSnippet(context, this@PinPadSnippet))
		if (isReferenceNumberEnabled) {
			insert(PinPadReferenceNumberSnippet(context, this@PinPadSnippet))
		}
		select(PinPadAmountSnippet::class.java)
	}

	fun clear() {
		model.amount.value = "0"
		model.referenceNumber.value = ReferenceNumber()
		// The reference page exists only when isReferenceNumberEnabled was true, hence the check
		// before fetching it.
		if (snippets.has(PinPadReferenceNumberSnippet::class.java))
			snippets.get<PinPadReferenceNumberSnippet>(PinPadReferenceNumberSnippet::class.java).clear()
		snippets.select(PinPadAmountSnippet::class.java)
	}

	fun showError(error: String) {
		model.error.value = error
	}

	fun hideError() {
		// Clears the error with an empty string rather than null. The reference page assigns this
		// value straight to its input layout.
		model.error.value = ""
	}

	fun getPager(): SnippetsPager = snippets

	fun getAmountSnippet(): PinPadAmountSnippet =
		snippets.get(PinPadAmountSnippet::class.java)

	fun getReferenceNumberSnippet(): PinPadReferenceNumberSnippet =
		snippets.get(PinPadReferenceNumberSnippet::class.java)

	fun getKeyboardSnippet(): PinPadKeyboardSnippet = keyboard
}
