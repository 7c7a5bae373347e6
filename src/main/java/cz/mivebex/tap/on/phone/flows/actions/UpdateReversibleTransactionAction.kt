/*
 * Adjusts a refundable amount after an approved reversal. Reversing a sale lowers that sale's
 * available refund amount. Reversing a refund loads the sale it referred to and adds the amount
 * back to it. Both the adjusted transaction and the reversal are written to the database and set
 * again in the transaction layer.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.flows.BasePaymentAction
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionReversibleParam
import cz.mivebex.tap.on.phone.payment.transaction.isApproved

import org.koin.java.KoinJavaComponent.inject

class UpdateReversibleTransactionAction : BasePaymentAction() {

    private val database by inject<IDatabaseModule>(IDatabaseModule::class.java)
    private val transactionLayer by inject<ITransactionLayer>(ITransactionLayer::class.java)

    /**
     * Any type other than REVERSAL is skipped; a reversal also needs isTrxRecovered() to be false
     * and its own result to be approved.
     */
    override val isProcessed: () -> Boolean = {
        val response: Transaction = transactionLayer.requireValue(TransactionCurrentParam::class.java)
        if (response.type == TransactionType.REVERSAL) {
            !isTrxRecovered() && response.result.isApproved()
        } else {
            false
        }
    }

    override fun process(): ActionResult {
        val response: Transaction = transactionLayer.requireValue(TransactionCurrentParam::class.java)
        var reversible: Transaction = transactionLayer.requireValue(TransactionReversibleParam::class.java)
        // The original type is kept because reversible may be replaced by the loaded sale below,
        // and the branches must act on what was reversed, not on the replacement.
        val tmpType = reversible.type
        if (reversible.type == TransactionType.REFUND) {
            // A refund's sale is looked up by the refund's referencedTrxSTAN; the !! throws if
            // none is found.
            reversible = database.getReferencedSaleTrx(reversible.referencedTrxSTAN)!!
        }

        when {
            // Types other than SALE and REFUND match neither branch, so their amount is unchanged,
            // but they are still saved below.
            tmpType == TransactionType.SALE -> {
                LOGGER.info("Updating reversibleTrx(id:${reversible.id}) refundAmountAvailable = ${reversible.refundAmountAvailable} - ${response.amount}")
                reversible.refundAmountAvailable -= response.amount
            }
            tmpType == TransactionType.REFUND -> {
                LOGGER.info("Updating reversibleTrx(id:${reversible.id}) refundAmountAvailable = ${reversible.refundAmountAvailable} + ${response.amount}")
                // Reversing a refund of 30 against a sale with 70 available brings the sale back
                // to 100.
                reversible.refundAmountAvailable += response.amount
            }
        }

        database.updateTransaction(reversible)
        transactionLayer.set(TransactionReversibleParam(reversible))

        response.referencedTrxSTAN = reversible.referencedTrxSTAN
        database.updateTransaction(response)
        transactionLayer.set(TransactionCurrentParam(response))

        return ActionResult.CONTINUE
    }

    override fun paymentProcess(): TransactionResult? = null
}
