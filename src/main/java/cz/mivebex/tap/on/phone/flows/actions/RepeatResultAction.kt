/*
 * Polls the payment processor for a transaction's outcome, up to REPEAT_ATTEMPTS tries, each
 * preceded by a blocking waiting dialog. paymentProcess supplies the repeat() call, and process()
 * reads each outcome through runWithTimeoutCheck. A SUCCESS or FAILURE result is stored as
 * TransactionResultParam and the flow continues, while a null result stops the transaction as a
 * timeout. An aborted dialog or used-up attempts leave AutoSyncFailedFlag set, and the flow also
 * continues.
 */
package cz.mivebex.tap.on.phone.flows.actions

import android.content.Context

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.StopType
import cz.mivebex.tap.on.phone.app.network.INetworkManager
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.common.TransactionWaiting
import cz.mivebex.tap.on.phone.display.DialogType
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_ABORT
import cz.mivebex.tap.on.phone.flows.BasePaymentAction
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessor
import cz.mivebex.tap.on.phone.payment.transaction.AutoSyncFailedFlag
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionErrorParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.transaction.TransactionWaitingParam

import org.koin.java.KoinJavaComponent.inject

class RepeatResultAction(
    private val processedCheck: () -> Boolean = { false }
) : BasePaymentAction() {

    companion object {
        const val REPEAT_ATTEMPTS = 10
        /**
         * Passed with the attempt number into each TransactionWaiting; nothing in this class waits
         * on it directly.
         */
        const val REPEAT_TERMINAL_TIMEOUT = 10_000L
    }

    private val context: Context by inject(Context::class.java)
    private val displayModule: IDisplayModule by inject(IDisplayModule::class.java)
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)
    private val paymentProcessor: IPaymentProcessor by inject(IPaymentProcessor::class.java)
    private val networkManager: INetworkManager by inject(INetworkManager::class.java)

    override fun paymentProcess(): TransactionResult? {
        return paymentProcessor.repeat()
    }

    // Defaults to false here, while the recovery and result actions default to true.
    override val isProcessed: () -> Boolean get() = processedCheck

    override fun process(): ActionResult {
        for (n in 1..REPEAT_ATTEMPTS) {
            // A fresh waiting state carrying the attempt number is set on each pass, e.g. n = 3 on
            // the third.
            val waitingParam = TransactionWaiting(REPEAT_TERMINAL_TIMEOUT, n)
            transactionLayer.set(TransactionWaitingParam(waitingParam))

            when (displayModule.blockingShow(DialogType.WAITING)) {
                // 1 = waiting dialog aborted by the user
                ACTION_ABORT -> {
                    LOGGER.info("Waiting dialog aborted by user.")
                    transactionLayer.set(AutoSyncFailedFlag())
                    return ActionResult.CONTINUE
                }
                else -> {
                    // CONTINUE
                }
            }

            // With no connection the attempt is skipped but still counted, so ten offline passes
            // end in the all-failed path below.
            if (!networkManager.isConnection()) {
                LOGGER.info("Network is not connected")
                continue
            }

            val result = runWithTimeoutCheck()
            // Null is handled as a timeout: the processor is cancelled, the error text is stored,
            // the timeout dialog is shown and the transaction is stopped with no further attempts.
            if (result == null) {
                paymentProcessor.cancel()
                transactionLayer.set(TransactionErrorParam(context.getString(R.string.payment_processor_connector_service_timeout)))
                displayModule.blockingShow(DialogType.TIMEOUT)
                return ActionResult.STOP(StopType.TRANSACTION)
            } else if (result.resultState !in arrayOf(
                    TransactionResultState.SUCCESS,
                    TransactionResultState.FAILURE
                )
            ) {
                // Any other state does not end the loop; the next pass shows a new waiting dialog.
                LOGGER.info("Attempt #$n to get the result of the transaction failed (result: $result).")
            } else {
                LOGGER.info("Attempt #$n to get the result of the transaction successful (result: $result).")
                transactionLayer.set(TransactionResultParam(result))
                return ActionResult.CONTINUE
            }
        }

        LOGGER.info("All attempts to get result of transaction failed.")

        // Reached only when no pass returned, that is, when every attempt was offline or gave a
        // non-final state.
        transactionLayer.set(AutoSyncFailedFlag())

        return ActionResult.CONTINUE
    }
}
