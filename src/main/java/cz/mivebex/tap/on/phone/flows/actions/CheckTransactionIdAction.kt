/*
 * Verifies that the transaction result refers to the same transaction as the last one stored
 * locally, by loading the stored record with the result's id and comparing their transactionId
 * values. A mismatch marks the last transaction FAILURE, reports an error and stops the flow; a
 * match lets the flow continue.
 */
package cz.mivebex.tap.on.phone.flows.actions

import android.content.Context
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.app.flowengine.StopType
import cz.mivebex.tap.on.phone.display.DialogType
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionErrorParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.koin.java.KoinJavaComponent

/**
 * CheckTransactionIdAction is transaction flow action that compares last local transaction with transaction
 * that is returned in the transaction result
 *
 * @param isProcessed condition when the action will run; false at default. The action will run when
 *                    the result is true.
 */
class CheckTransactionIdAction(override val isProcessed: () -> Boolean = { false }) : BaseAction() {

    // Each dependency is resolved lazily through Koin on first access, so it must be registered
    // before process() runs; context is used only to read the error string resource.
    private val context: Context by KoinJavaComponent.inject(Context::class.java)
    private val database: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)
    private val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)
    private val displayModule: IDisplayModule by KoinJavaComponent.inject(IDisplayModule::class.java)

    override fun process(): ActionResult {
        val result = transactionLayer.requireValue(TransactionResultParam::class.java)

        // The !! throws NullPointerException when the database holds no last transaction, so this
        // action expects one to have been stored earlier.
        val lastTransaction = database.getLastTransaction()!!
        val repositoryTransaction = database.getTrxWithId(result.id)

        // If no stored record has result.id, the ?. call gives null, which differs from any
        // non-null last transactionId and is therefore treated as a mismatch.
        return if (lastTransaction.transactionId != repositoryTransaction?.transactionId) {
            LOGGER.info("Returned transaction with id: ${result.id} does not match the recovering transaction")
            // The FAILURE state is written to the database before the error is shown and the flow
            // stops with StopType.TRANSACTION.
            lastTransaction.result = TransactionResultState.FAILURE
            database.updateTransaction(lastTransaction)
            transactionLayer.set(TransactionErrorParam(context.getString(R.string.transaction_pending_error)))
            displayModule.blockingShow(DialogType.ERROR)
            ActionResult.STOP(StopType.TRANSACTION)
        } else {
            LOGGER.info("Returned transaction with id: ${result.id} matches the recovering transaction")
            ActionResult.CONTINUE
        }
    }
}
