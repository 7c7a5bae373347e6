/*
 * Runs the refund payment step. process() passes the outcome of runWithTimeoutCheck() from
 * BasePaymentAction to parseResult() to get the flow result. paymentProcess() is the
 * refund-specific work: it reads the transaction context from the transaction layer and hands it
 * to the payment processor's refund call.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.flows.BasePaymentAction
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessor
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionContextParam
import org.koin.java.KoinJavaComponent

/**
 * RefundProcessingAction is action for processing a refund transaction.
 */
class RefundProcessingAction : BasePaymentAction() {

    private val paymentProcessor: IPaymentProcessor by KoinJavaComponent.inject(IPaymentProcessor::class.java)
    private val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)

    override fun process(): ActionResult = parseResult(runWithTimeoutCheck())

    override fun paymentProcess(): TransactionResult {
        // InitializeAction is the shown action that stores this context parameter.
        val txContext = transactionLayer.requireValue(TransactionContextParam::class.java)
        return paymentProcessor.refund(txContext)
    }
}
