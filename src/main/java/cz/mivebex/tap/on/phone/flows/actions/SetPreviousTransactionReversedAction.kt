/*
 * Marks the transaction held as TransactionReversibleParam as reversed, saves it to the database
 * and sets it back into the transaction layer. No processor call is made, since paymentProcess
 * returns null. The processed check reads the current transaction and is true only for an approved
 * reversal that isTrxRecovered reports as not recovered.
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

class SetPreviousTransactionReversedAction : BasePaymentAction() {

    private val databaseModule: IDatabaseModule by inject(IDatabaseModule::class.java)
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)

    /**
     * Evaluated each time isProcessed is invoked, so it reads whatever current transaction the
     * layer holds at that moment.
     */
    private val processedCheck: () -> Boolean = {
        val transaction: Transaction =
            transactionLayer.requireValue(TransactionCurrentParam::class.java)
        transaction.type == TransactionType.REVERSAL && !isTrxRecovered() && transaction.result.isApproved()
    }

    override fun paymentProcess(): TransactionResult? {
        return null
    }

    override val isProcessed: () -> Boolean get() = processedCheck

    override fun process(): ActionResult {
        val transaction =
            transactionLayer.requireValue(TransactionReversibleParam::class.java)
        // The flag is set on the stored object, which is then saved and set again, so the database
        // and the layer agree.
        transaction.reversed = true
        LOGGER.info("Updating reversibleTrx(id:${transaction.id}) reversed = ${transaction.reversed}")
        databaseModule.updateTransaction(transaction)
        transactionLayer.set(TransactionReversibleParam(transaction))
        return ActionResult.CONTINUE
    }
}
