/*
 * Defines the reversal transaction as an ordered step list with the same skeleton as sale and
 * refund, but after pending recovery it marks the previous transaction reversed and then updates
 * the reversible transaction before receipt and result screen.
 */
package cz.mivebex.tap.on.phone.flows

import cz.mivebex.tap.on.phone.app.flowengine.Step
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.flows.actions.CheckPreconditionsAction
import cz.mivebex.tap.on.phone.flows.actions.GenerateReceiptAction
import cz.mivebex.tap.on.phone.flows.actions.InitializeAction
import cz.mivebex.tap.on.phone.flows.actions.RepeatResultAction
import cz.mivebex.tap.on.phone.flows.actions.ReversalProcessingAction
import cz.mivebex.tap.on.phone.flows.actions.SetPreviousTransactionReversedAction
import cz.mivebex.tap.on.phone.flows.actions.ShowTransactionResultAction
import cz.mivebex.tap.on.phone.flows.actions.UpdateReversibleTransactionAction
import cz.mivebex.tap.on.phone.flows.actions.UpdateTransactionResultAction

class ReversalFlow(
    transactionContext: TransactionContext
) : BasePaymentFlow() {

    /**
     * transactionContext reaches only InitializeAction, and RepeatResultAction,
     * GenerateReceiptAction and ShowTransactionResultAction receive bound references to
     * isTrxPending, isTrxNotResolvedManually and isTrxNotIgnored.
     */
    override val steps: List<Step> = listOf(
        CheckPreconditionsAction(),
        InitializeAction(TransactionType.REVERSAL, transactionContext),
        ReversalProcessingAction(),
        RepeatResultAction(::isTrxPending),
        UpdateTransactionResultAction(),
        PendingTransactionRecoveryFlow(),
        SetPreviousTransactionReversedAction(),
        UpdateReversibleTransactionAction(),
        GenerateReceiptAction(::isTrxNotResolvedManually),
        ShowTransactionResultAction(::isTrxNotIgnored)
    )

}
