/*
 * Runs a sale through the payment processor, using the TransactionContext stored earlier in the
 * transaction layer. process() passes the result of runWithTimeoutCheck to parseResult to pick the
 * flow result.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.flows.BasePaymentAction
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessor
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionContextParam

import org.koin.java.KoinJavaComponent.inject

class SaleProcessingAction : BasePaymentAction() {

    private val paymentProcessor: IPaymentProcessor by inject(IPaymentProcessor::class.java)
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)

    override fun paymentProcess(): TransactionResult? {
        // The context must already be in the transaction layer, and it is read when the call is
        // made, not when the action is created.
        val context: TransactionContext =
            transactionLayer.requireValue(TransactionContextParam::class.java)
        return paymentProcessor.sale(context)
    }

    override fun process(): ActionResult {
        return parseResult(runWithTimeoutCheck())
    }
}
