/*
 * Starts a new transaction. The requested type and context are stored in the transaction layer,
 * and a Transaction is built with a random UUID, UNKNOWN result and the current time.
 * Type-specific reference data is then filled in, and the record is inserted into the database and
 * published as the current transaction. RefundProcessingAction reads the context parameter set
 * here.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionContextParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionReferencedParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.transaction.TransactionReversibleParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionTypeParam
import org.joda.time.DateTime
import org.koin.java.KoinJavaComponent
import java.util.UUID

/**
 * InitializeAction is action that prepare data to transaction layer and create a transaction in database
 *
 * @param transactionType define transaction type
 * @param transactionContext define transaction context
 */
class InitializeAction(private val transactionType: TransactionType,
                       private val transactionContext: TransactionContext) : BaseAction() {

    private val databaseModule: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)
    private val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)

    @Suppress("ComplexMethod")
    override fun process(): ActionResult {
        transactionLayer.set(TransactionTypeParam(transactionType))
        transactionLayer.set(TransactionContextParam(transactionContext))

        // Amount and currency start from the context; for a REVERSAL they are overwritten below
        // with the referenced transaction's values.
        val transaction = Transaction(type = transactionType, transactionId = UUID.randomUUID().toString(), amount = transactionContext.amount,
            currency = transactionContext.currency, result = TransactionResultState.UNKNOWN, timestamp = DateTime.now())

        // SALE - there might be a reference number
        // REVERSAL - store the reversal to the transaction layer ... amount, currency, reference number
        // REFUND - store the ref transaction to the transaction layer ... rrn, stan
        when (transactionType) {
            TransactionType.SALE -> {
                transaction.referenceNumber = transactionContext.referenceNumber
            }
            TransactionType.REVERSAL -> {
                // REVERSAL and REFUND both need referencedTrx; the !! throws NullPointerException
                // if the context has none.
                val refTrx = transactionContext.referencedTrx!!
                // A reversal copies amount, currency and reference number from the transaction it
                // reverses, so context values for these are ignored, and that transaction becomes
                // the reversible parameter.
                transaction.amount = refTrx.amount
                transaction.currency = refTrx.currency
                transaction.referenceNumber = refTrx.referenceNumber
                transactionLayer.set(TransactionReversibleParam(refTrx))
            }
            TransactionType.REFUND -> {
                val refTrx = transactionContext.referencedTrx!!
                // A refund keeps the context amount and currency, copies only referencedTrxSTAN
                // and the reference number, and sets the referenced transaction as its own
                // parameter.
                transaction.referencedTrxSTAN = refTrx.referencedTrxSTAN
                transaction.referenceNumber = refTrx.referenceNumber
                transactionLayer.set(TransactionReferencedParam(refTrx))
            }
            else -> Unit
        }

        // The insert comes after the type-specific fields are filled, so they are stored too; the
        // returned id is then set on the object so the published current transaction carries its
        // database id.
        val trxId = databaseModule.insert(transaction)
        transaction.id = trxId
        transactionLayer.set(TransactionCurrentParam(transaction))


        return ActionResult.CONTINUE
    }
}
