/*
 * Defines the refund transaction as an ordered list of steps: precondition checks, initialization
 * with the refund type, refund processing, result repetition, result update, pending recovery, an
 * update of the referenced transaction, then receipt and result screen.
 */
package cz.mivebex.tap.on.phone.flows

import cz.mivebex.tap.on.phone.app.flowengine.Step
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.flows.actions.CheckPreconditionsAction
import cz.mivebex.tap.on.phone.flows.actions.GenerateReceiptAction
import cz.mivebex.tap.on.phone.flows.actions.InitializeAction
import cz.mivebex.tap.on.phone.flows.actions.RefundProcessingAction
import cz.mivebex.tap.on.phone.flows.actions.RepeatResultAction
import cz.mivebex.tap.on.phone.flows.actions.ShowTransactionResultAction
import cz.mivebex.tap.on.phone.flows.actions.UpdateReferencedTransactionAction
import cz.mivebex.tap.on.phone.flows.actions.UpdateTransactionResultAction

class RefundFlow(
    transactionContext: TransactionContext
) : BasePaymentFlow() {

    /**
     * The list is built once at construction, so transactionContext is captured only by
     * InitializeAction and is not kept as a property of the flow.
     */
    override val steps: List<Step> = listOf(
        CheckPreconditionsAction(),
        InitializeAction(TransactionType.REFUND, transactionContext),
        RefundProcessingAction(),
        RepeatResultAction(::isTrxPending),
        UpdateTransactionResultAction(),
        PendingTransactionRecoveryFlow(),
        UpdateReferencedTransactionAction(),
        GenerateReceiptAction(::isTrxNotResolvedManually),
        ShowTransactionResultAction(::isTrxNotIgnored)
    )

}
