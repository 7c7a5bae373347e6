/*
 * Drives the amount page of the pin pad, binding the amount input, the currency label and the
 * refund area from the parent PinPadSnippet's binding. On selection it shows the parent's
 * keyboard, sets the title and starts mirroring the model's error message onto the input layout.
 * On deselection it removes those error observers and hides the keyboard. Currency container
 * visibility is observed once in init, for the snippet's whole lifetime rather than per selection.
 */
package cz.mivebex.tap.on.phone.display.screens.payment.pinpad

import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.SnippetPaymentPinpadAmountBinding
import cz.mivebex.tap.on.phone.display.components.ISnippetPager
import cz.mivebex.tap.on.phone.display.components.SnippetBase
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.utils.getFormattedValue

import org.slf4j.LoggerFactory

class PinPadAmountSnippet(
        private val context: Fragment,
        private val parent: PinPadSnippet
) : SnippetBase(
        parent.binding.pinpadAmount.root
), ISnippetPager {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PinPadAmountSnippet::class.java)
    }

    /**
     * This is the same binding whose root is passed to SnippetBase, so both refer to one view
     * tree.
     */
    private val binding: SnippetPaymentPinpadAmountBinding = parent.binding.pinpadAmount

    init {
        // Link currency container visibility to its view model data
        parent.model.currencyVisibility.observe(
                context as LifecycleOwner,
                Observer { visible ->
                    binding.pinpadCurrencyContainer.visibility = if (visible) VISIBLE else GONE
                }
        )

        // Shows the flavor's fixed currency code, whereas setRefundAmount shows the name of
        // whichever currency it is given.
        binding.pinpadCurrency.text = FlavorSpecificConstants.APP_CURRENCY.code
    }

    fun showRefund() {
        LOGGER.info("Refund shown")
        binding.refundContainer.visibility = VISIBLE
    }

    fun hideRefund() {
        LOGGER.info("Refund hidden")
        binding.refundContainer.visibility = GONE
    }

    /**
     * Sets up amount value inside input field.
     */
    fun setAmount(amount: String) {
        LOGGER.info("Amount set to ${amount.getFormattedValue()}")
        binding.pinpadInput.setText(amount.getFormattedValue())
    }

    fun setRefundAmount(
            amount: String,
            currency: Currency
    ) {
        LOGGER.info("Refund amount set to ${amount.getFormattedValue()}")
        // Setting a refund amount also makes the refund container visible, so callers need not
        // call showRefund first.
        showRefund()
        binding.refundAvailableAmount.text = amount.getFormattedValue()
        binding.refundCurrency.text = currency.name
    }

    override fun onSelected() {
        LOGGER.info("Snippet selected")

        // Enables keyboard
        parent.getKeyboardSnippet().show()

        // Sets up title of this view
        parent.binding.pinpadTitle.text = context.getString(R.string.payment_enter_amount)

        // Setup validation
        parent.model.error.observe(
                context as LifecycleOwner,
                Observer { message -> binding.pinpadInputLayout.error = message }
        )
    }

    override fun onUnSelected() {
        LOGGER.info("Snippet deselected")

        // Disables error warning
        parent.model.error.removeObservers(context as LifecycleOwner)

        // Disables keyboard
        parent.getKeyboardSnippet().hide()
    }
}
