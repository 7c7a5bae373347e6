/*
 * Lets the user choose how to handle a pending transaction. Each run clears AutoSyncFailedFlag,
 * increments the pending transaction's attempt counter and shows the PENDING selection, recording
 * the choice as RecoveryActionParam. Ignore, stop, and the support outcomes approved or declined
 * rewrite the result of the last stored transaction in both the layer and the database.
 * Synchronize only records the choice, and close records nothing. Unknown selection codes throw
 * IllegalStateException.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.app.flowengine.StopType
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.display.SELECTION_STOP_OK
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_BACK
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_RESULT_SUPPORT_UNAVAILABLE
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_RESULT_TRX_APPROVED
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_RESULT_TRX_DECLINED
import cz.mivebex.tap.on.phone.display.SelectionType
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_CLOSE
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_IGNORE
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_STOP
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_SUPPORT
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_SYNCHRONIZE
import cz.mivebex.tap.on.phone.payment.transaction.AutoSyncFailedFlag
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.RecoveryActionParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionPendingParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.transaction.isApproved

import org.koin.java.KoinJavaComponent.inject

class SelectTransactionRecoveryAction (
    private val processedCheck : () -> Boolean = { true }
) : BaseAction() {
    private val displayModule: IDisplayModule by inject(IDisplayModule::class.java)
    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)

    override val isProcessed: () -> Boolean get() = processedCheck

    override fun process(): ActionResult {
        // Clears the flag that RepeatResultAction sets when polling gives up or is aborted, so a
        // later step sees it only if it is set again.
        transactionLayer.deleteParam(AutoSyncFailedFlag::class.java)

        val pendingTrx = transactionLayer.requireValue(TransactionPendingParam::class.java)
        // The pending transaction is changed and then set again, so the layer holds the increased
        // count, e.g. 2 becomes 3.
        pendingTrx.attempt++
        transactionLayer.set(TransactionPendingParam(pendingTrx))

        return when (val result = displayModule.select(SelectionType.PENDING)) {
            // selection cancelled
            ACTION_CLOSE -> ActionResult.CONTINUE
            // Only the choice is recorded; no transaction result is changed here.
            ACTION_SYNCHRONIZE -> {
                LOGGER.info("Synchronization process will be started.")
                transactionLayer.set(RecoveryActionParam(ACTION_SYNCHRONIZE))
                ActionResult.CONTINUE
            }
            ACTION_SUPPORT -> {
                transactionLayer.set(RecoveryActionParam(ACTION_SUPPORT))
                // The choice is stored before the support dialog, so it stays set even if that
                // dialog jumps back here or stops the transaction.
                actionSupport()
            }
            ACTION_IGNORE -> {
                transactionLayer.set(RecoveryActionParam(ACTION_IGNORE))
                LOGGER.info("Pending transaction will be ignored.")
                updateTransactionResult(TransactionResultState.IGNORED)
                ActionResult.CONTINUE
            }
            ACTION_STOP -> {
                transactionLayer.set(RecoveryActionParam(ACTION_STOP))
                LOGGER.info("Pending transaction will be stopped.")
                actionStopped()
            }
            else -> throw IllegalStateException("Unsupported result for SelectionType.PENDING $result")
        }

    }

    private fun actionSupport(): ActionResult {
        LOGGER.info("Dialog for Support contact will be displayed.")
        return when (val result = displayModule.select(SelectionType.SUPPORT_RESULT)) {
            SELECTION_SUPPORT_BACK -> {
                LOGGER.info("Go back to Select Recovery action.")
                // Back jumps to this same action class; when it runs again, the flag is cleared
                // and the attempt counter is incremented once more.
                ActionResult.JUMP_TO(SelectTransactionRecoveryAction::class.java)
            }
            SELECTION_SUPPORT_RESULT_TRX_APPROVED -> {
                LOGGER.info("Pending transaction is manually approved.")
                updateTransactionResult(TransactionResultState.APPROVED_MANUALLY)
                ActionResult.CONTINUE
            }
            SELECTION_SUPPORT_RESULT_TRX_DECLINED -> {
                LOGGER.info("Pending transaction is manually declined.")
                updateTransactionResult(TransactionResultState.DECLINED_MANUALLY)
                ActionResult.CONTINUE
            }
            SELECTION_SUPPORT_RESULT_SUPPORT_UNAVAILABLE -> {
                LOGGER.info("Technical support is currently unavailable.")
                ActionResult.STOP(StopType.TRANSACTION)
            }
            else -> throw IllegalStateException("Unsupported result for SelectionType.SUPPORT_RESULT $result")
        }
    }

    private fun actionStopped(): ActionResult {
        LOGGER.info("Dialog for stop checking will be displayed.")
        // The current transaction is optional here; if it is absent or not a reversal, STOPPED is
        // used.
        val trx: Transaction? = transactionLayer.getValue(TransactionCurrentParam::class.java)
        // The stopped state is written before the STOP_RESULT dialog, so it persists whatever that
        // dialog returns.
        updateTransactionResult(
            if (trx?.type === TransactionType.REVERSAL) TransactionResultState.STOPPED_REVERSAL else
                TransactionResultState.STOPPED
        )
        return when (val result = displayModule.select(SelectionType.STOP_RESULT)) {
            SELECTION_STOP_OK -> {
                LOGGER.info("Pending transaction dialog is closing.")
                ActionResult.CONTINUE
            }
            else -> throw IllegalStateException("Unsupported result for SelectionType.STOP_RESULT $result")
        }
    }

    // Rewrites the result of the most recent database transaction, not the pending parameter, and
    // throws NullPointerException if there is none.
    private fun updateTransactionResult(transactionResultState: TransactionResultState){
        val trx = database.getLastTransaction()!!

        trx.result = transactionResultState

        // An approved sale gets its full amount as refundable, e.g. a sale of 500 gets
        // refundAmountAvailable 500; other types keep their previous value.
        if (trx.type == TransactionType.SALE && trx.result.isApproved()) trx.refundAmountAvailable = trx.amount

        // The layer copy is updated before the database write, so both hold the same result.
        transactionLayer.set(TransactionCurrentParam(trx))
        database.updateTransaction(trx)
    }

}
