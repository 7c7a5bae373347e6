/*
 * Drives recovery of a pending last transaction through an ordered list of steps.
 * SelectTransactionRecoveryAction leads to a chosen action stored in RecoveryActionParam, and that
 * value gates the synchronize steps. When synchronize is chosen and AutoSyncFailedFlag is present,
 * a JumpToAction targets the selection step again. Choosing ignore makes the final StopAction stop
 * only this flow.
 */
package cz.mivebex.tap.on.phone.flows

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.JumpToAction
import cz.mivebex.tap.on.phone.app.flowengine.Step
import cz.mivebex.tap.on.phone.app.flowengine.StopAction
import cz.mivebex.tap.on.phone.app.flowengine.StopType
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_IGNORE
import cz.mivebex.tap.on.phone.display.screens.payment.ACTION_SYNCHRONIZE
import cz.mivebex.tap.on.phone.flows.actions.CheckTransactionIdAction
import cz.mivebex.tap.on.phone.flows.actions.FinishPendingAction
import cz.mivebex.tap.on.phone.flows.actions.InitPendingAction
import cz.mivebex.tap.on.phone.flows.actions.RepeatResultAction
import cz.mivebex.tap.on.phone.flows.actions.SelectTransactionRecoveryAction
import cz.mivebex.tap.on.phone.flows.actions.SetPreviousTransactionReversedAction
import cz.mivebex.tap.on.phone.flows.actions.UpdateReversibleTransactionAction
import cz.mivebex.tap.on.phone.flows.actions.UpdateTransactionResultAction
import cz.mivebex.tap.on.phone.payment.transaction.AutoSyncFailedFlag
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.RecoveryActionParam
import cz.mivebex.tap.on.phone.payment.transaction.isPending
import org.koin.java.KoinJavaComponent.inject

/**
 * This flow just solve currently pending transaction.
 */
class PendingTransactionRecoveryFlow : BasePaymentFlow() {

    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)

    /**
     * A null last transaction or result is passed to isPending as null.
     */
    override val isProcessed = {
        database.getLastTransaction()?.result.isPending()
    }

    /**
     * The jump condition is checked right after RepeatResultAction. UpdateTransactionResultAction
     * requires the flag to be absent, so a synchronize whose auto sync failed never updates the
     * result here.
     */
    override val steps: List<Step> = listOf(
        InitPendingAction(),
        SelectTransactionRecoveryAction(),
        RepeatResultAction {
            recoveryActionIs(ACTION_SYNCHRONIZE)
        },
        JumpToAction({
            recoveryActionIs(ACTION_SYNCHRONIZE) && autoSyncFailed()
        }, SelectTransactionRecoveryAction::class.java),
        CheckTransactionIdAction {
            recoveryActionIs(ACTION_SYNCHRONIZE)
        },
        UpdateTransactionResultAction {
            recoveryActionIs(ACTION_SYNCHRONIZE) && !autoSyncFailed()
        },
        SetPreviousTransactionReversedAction(),
        UpdateReversibleTransactionAction(),
        FinishPendingAction(),
        StopAction(
            isProcessed = { recoveryActionIs(ACTION_IGNORE)  },
            type = StopType.CURRENT_FLOW
        )
    )

    private fun recoveryActionIs(actionCode: Int): Boolean {
        // A missing RecoveryActionParam gives false. For example, a stored ACTION_IGNORE checked
        // against ACTION_SYNCHRONIZE also gives false.
        return transactionLayer.getValue(RecoveryActionParam::class.java)?.let { it == actionCode } ?: false
    }

    /**
     * Only the flag's presence matters; its value is not read.
     */
    private fun autoSyncFailed() = transactionLayer.has(AutoSyncFailedFlag::class.java)
}
