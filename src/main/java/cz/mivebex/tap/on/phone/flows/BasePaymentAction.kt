/*
 * Runs a subclass's blocking payment call under a timeout and turns its outcome into a flow-engine
 * step result. A subclass implements paymentProcess, calls runWithTimeoutCheck to get a
 * TransactionResult (or null on timeout), then passes that to parseResult. parseResult writes the
 * outcome onto the current transaction in both the database and the transaction layer and shows a
 * dialog. A success is kept as TransactionResultParam and the flow continues, while an error or a
 * null result stops the transaction.
 */
package cz.mivebex.tap.on.phone.flows

import android.content.Context
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.app.flowengine.StopType
import cz.mivebex.tap.on.phone.common.TransactionBusy
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.common.isError
import cz.mivebex.tap.on.phone.common.isErrorBusy
import cz.mivebex.tap.on.phone.display.DialogType
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessor
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.RecoveryFlowProcessedParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionBusyParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionErrorParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.java.KoinJavaComponent.inject

abstract class BasePaymentAction : BaseAction() {

    companion object {
        /**
         * Timeout for next transaction inquiry, if terminal returns that transaction is busy.
         */
        const val TERMINAL_BUSY_DELAY = 60000L

        /**
         * Determines whether the transaction should be removed from storage if terminal returns that transaction is busy.
         */
        @Suppress("WeakerAccess")
        var REMOVE_ERROR_TRANSACTIONS: Boolean = true
    }

    private val context: Context by inject(Context::class.java)
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)
    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)
    private val displayModule: IDisplayModule by inject(IDisplayModule::class.java)
    private val paymentProcessor: IPaymentProcessor by inject(IPaymentProcessor::class.java)

    /**
     * Blocks the calling thread until paymentProcess returns or the timeout elapses.
     * runInterruptible runs the call on the IO dispatcher and interrupts that thread when
     * withTimeout cancels it. Null means a timeout, but paymentProcess can also return null
     * itself, and parseResult treats both cases alike.
     */
    fun runWithTimeoutCheck(
        timeout: Long = FlavorSpecificConstants.PAYMENT_REQUEST_TIMEOUT
    ): TransactionResult? {
        return runBlocking {
            try {
                withTimeout(timeout) {
                    runInterruptible(Dispatchers.IO) { paymentProcess() }
                }
            } catch (e: TimeoutCancellationException) {
                LOGGER.info("Transaction request timed out.")
                null
            }
        }
    }

    /**
     * True only when RecoveryFlowProcessedParam holds true; an absent or false value gives false.
     */
    fun isTrxRecovered(): Boolean {
        return transactionLayer.getValue(RecoveryFlowProcessedParam::class.java) == true
    }

    fun parseResult(result: TransactionResult?): ActionResult {
        return if (result != null) {
            if (result.isError()) {
                // The error branch expects a current transaction in the layer. Its result state is
                // set from the returned result and then persisted.
                val trx = transactionLayer.requireValue(TransactionCurrentParam::class.java)
                trx.result = result.resultState
                database.updateTransaction(trx)
                // Writing the updated transaction back keeps the layer's copy in step with the
                // database row.
                transactionLayer.set(TransactionCurrentParam(trx))
                transactionLayer.set(TransactionErrorParam(result.error!!))
                if (result.isErrorBusy()) {
                    // A busy error stores a TransactionBusy of TERMINAL_BUSY_DELAY (60000 ms) for
                    // later steps, then shows the BUSY dialog instead of the generic ERROR one.
                    transactionLayer.set(TransactionBusyParam(TransactionBusy(TERMINAL_BUSY_DELAY)))
                    if (REMOVE_ERROR_TRANSACTIONS) database.delete(trx)
                    displayModule.blockingShow(DialogType.BUSY)
                } else {
                    displayModule.blockingShow(DialogType.ERROR)
                }
                ActionResult.STOP(StopType.TRANSACTION)
            } else {
                transactionLayer.set(TransactionResultParam(result))
                ActionResult.CONTINUE
            }
        } else {
            // A null result is handled as a timeout. The processor is cancelled, the transaction
            // is marked INVALID and persisted, and the error text comes from a string resource
            // rather than from a result.
            paymentProcessor.cancel()
            val trx =
                transactionLayer.requireValue(TransactionCurrentParam::class.java)
            trx.result = TransactionResultState.INVALID
            database.updateTransaction(trx)
            transactionLayer.set(TransactionCurrentParam(trx))
            transactionLayer.set(
                TransactionErrorParam(
                    context.getString(
                        R.string.payment_processor_connector_service_timeout
                    )
                )
            )
            displayModule.blockingShow(DialogType.TIMEOUT)
            ActionResult.STOP(StopType.TRANSACTION)
        }
    }

    /**
     * Performs the actual payment call; it runs on an IO thread inside runWithTimeoutCheck and may
     * be interrupted there.
     */
    abstract fun paymentProcess(): TransactionResult?
}
