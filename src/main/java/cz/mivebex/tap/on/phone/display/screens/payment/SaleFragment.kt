/*
 * Validates the amount and reference number collected by PaymentFragment and, if both pass, starts
 * a SaleFlow carrying the amount, currency and reference number value.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.widget.Toast
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.flowengine.BaseFlow
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.flows.SaleFlow

class SaleFragment : PaymentFragment() {

    override fun checkBeforeFlow(): Boolean {
        when {
            amount <= 0 || !referenceNumber.isValid -> {
                // The first matching check picks the message, so an amount of 0 with an empty
                // reference reports only the empty amount. A negative amount has no message of its
                // own: it gets a reference-number message if one of those checks fails, otherwise
                // the general one.
                val messageResId = when {
                    amount == 0L -> R.string.payment_error_amount_empty
                    referenceNumber.isEmpty -> R.string.payment_error_reference_number_empty
                    !referenceNumber.isValidLength() -> R.string.payment_error_reference_number_length
                    !referenceNumber.isValidPattern() -> R.string.payment_error_reference_number_form
                    else -> R.string.payment_error_general
                }

                SingleToast.show(requireContext(), messageResId, Toast.LENGTH_LONG)
                return false
            }
        }
        return true
    }

    override fun initiateFlow(): BaseFlow {
        // Unlike a reversal, no original transaction is passed, only the reference number value.
        val context = TransactionContext(amount, currency, referenceNumber.value)
        return SaleFlow(context)
    }

}
