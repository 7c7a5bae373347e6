/*
 * Runs a reversal through the payment processor. paymentProcess supplies the reversal() call, and
 * process() passes the result of runWithTimeoutCheck, which may be null, to parseResult to decide
 * the flow outcome.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.flows.BasePaymentAction
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessor

import org.koin.java.KoinJavaComponent.inject

class ReversalProcessingAction : BasePaymentAction() {
    private val paymentProcessor: IPaymentProcessor by inject(IPaymentProcessor::class.java)

    override fun paymentProcess(): TransactionResult? {
        return paymentProcessor.reversal()
    }

    override fun process(): ActionResult {
        return parseResult(runWithTimeoutCheck())
    }
}
