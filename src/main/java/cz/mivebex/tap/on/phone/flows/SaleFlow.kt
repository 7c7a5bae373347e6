/*
 * Defines the sale transaction as the shortest of these payment step lists: it has no step that
 * updates an earlier transaction, so after pending recovery it goes straight to receipt and result
 * screen.
 */
package cz.mivebex.tap.on.phone.flows

import cz.mivebex.tap.on.phone.app.flowengine.Step
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.flows.actions.CheckPreconditionsAction
import cz.mivebex.tap.on.phone.flows.actions.GenerateReceiptAction
import cz.mivebex.tap.on.phone.flows.actions.InitializeAction
import cz.mivebex.tap.on.phone.flows.actions.RepeatResultAction
import cz.mivebex.tap.on.phone.flows.actions.SaleProcessingAction
import cz.mivebex.tap.on.phone.flows.actions.ShowTransactionResultAction
import cz.mivebex.tap.on.phone.flows.actions.UpdateTransactionResultAction

class SaleFlow(
    transactionContext: TransactionContext
) : BasePaymentFlow() {

    /**
     * SaleProcessingAction sits between InitializeAction, which gets TransactionType.SALE and the
     * context, and RepeatResultAction, which gets isTrxPending as a function reference.
     */
    override val steps: List<Step> = listOf(
        CheckPreconditionsAction(),
        InitializeAction(TransactionType.SALE, transactionContext),
        SaleProcessingAction(),
        RepeatResultAction(::isTrxPending),
        UpdateTransactionResultAction(),
        PendingTransactionRecoveryFlow(),
        GenerateReceiptAction(::isTrxNotResolvedManually),
        ShowTransactionResultAction(::isTrxNotIgnored)
    )

}
