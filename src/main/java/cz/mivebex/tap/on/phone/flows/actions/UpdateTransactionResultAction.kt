/*
 * Copies the outcome from the TransactionResult in the transaction layer onto the current
 * Transaction, saves it and sets it back in the layer for later actions. When the result carries
 * card data with a PAN, it also stores a grouped, masked PAN. isProcessed defaults to a condition
 * that is always true unless the caller passes another one.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.card.CardType
import cz.mivebex.tap.on.phone.payment.card.maskPan
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.MaskedPanParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import cz.mivebex.tap.on.phone.payment.transaction.isApproved

import org.koin.java.KoinJavaComponent.inject

class UpdateTransactionResultAction(override val isProcessed: () -> Boolean = { true })
    : BaseAction() {

    private val database by inject<IDatabaseModule>(IDatabaseModule::class.java)
    private val transactionLayer by inject<ITransactionLayer>(ITransactionLayer::class.java)

    override fun process(): ActionResult {
        val result: TransactionResult = transactionLayer.requireValue(TransactionResultParam::class.java)
        result.cardData?.run {
            this.pan?.run {
                // The PAN is split into groups of four and joined with spaces before maskPan is
                // applied; a 16-digit PAN gives four groups.
                transactionLayer.set(MaskedPanParam(this.chunked(4).joinToString(" ") { it }.maskPan()))
            }
        }

        val transaction: Transaction = transactionLayer.requireValue(TransactionCurrentParam::class.java)
        // Without card data, the card type falls back to CardType.UNKNOWN.
        transaction.cardType = result.cardData?.cardType ?: CardType.UNKNOWN
        transaction.result = result.resultState
        // The referenced and reversible update actions later copy or look up transactions by this
        // stored STAN.
        transaction.referencedTrxSTAN = result.stan

        if (result.timestamp != null)
            transaction.timestamp = result.timestamp

        // Only an approved sale becomes refundable, starting with its full amount available; other
        // cases keep their earlier value.
        if (transaction.type == TransactionType.SALE && transaction.result.isApproved())
            transaction.refundAmountAvailable = transaction.amount

        database.updateTransaction(transaction)
        transactionLayer.set(TransactionCurrentParam(transaction))

        return ActionResult.CONTINUE
    }

}
