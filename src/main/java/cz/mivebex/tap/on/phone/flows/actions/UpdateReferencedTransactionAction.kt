/*
 * Lowers the refundable amount left on the referenced transaction by the current transaction's
 * amount. It then saves both transactions and puts them back into the transaction layer, so later
 * actions read the updated objects. The result, the current transaction and the referenced
 * transaction must already be in the layer, because each is read with requireValue.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionReferencedParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import cz.mivebex.tap.on.phone.payment.transaction.isApproved

import org.koin.java.KoinJavaComponent.inject

class UpdateReferencedTransactionAction : BaseAction() {

    private val database by inject<IDatabaseModule>(IDatabaseModule::class.java)
    private val transactionLayer by inject<ITransactionLayer>(ITransactionLayer::class.java)

    /**
     * Applies only when the stored result has an approved state; any other state leaves both
     * records untouched.
     */
    override val isProcessed: () -> Boolean = {
        val result: TransactionResult = transactionLayer.requireValue(TransactionResultParam::class.java)
        result.resultState.isApproved()
    }

    override fun process(): ActionResult {
        val response: Transaction = transactionLayer.requireValue(TransactionCurrentParam::class.java)
        val referenced: Transaction = transactionLayer.requireValue(TransactionReferencedParam::class.java)

        // The log shows the full requested amount, not the clamped one: with 100 available and an
        // amount of 150 it prints 100 - 150, while the stored value becomes 0.
        LOGGER.info("Updating referencedTrx(id:${referenced.id}) refundAmountAvailable = ${referenced.refundAmountAvailable} - ${response.amount}")

        // never lets the available refund amount drop below zero
        referenced.refundAmountAvailable -= Math.min(response.amount, referenced.refundAmountAvailable)
        database.updateTransaction(referenced)
        transactionLayer.set(TransactionReferencedParam(referenced))

        // The current transaction takes over the referenced transaction's referencedTrxSTAN before
        // it is saved.
        response.referencedTrxSTAN = referenced.referencedTrxSTAN
        database.updateTransaction(response)
        transactionLayer.set(TransactionCurrentParam(response))

        return ActionResult.CONTINUE
    }
}
