/*
 * Recovers a transaction: initialisation and precondition checks run first, then the
 * pending-transaction flow runs as a nested step. A receipt follows unless the transaction was
 * resolved manually, and the result is shown unless it was ignored or stopped.
 */
package cz.mivebex.tap.on.phone.flows

import cz.mivebex.tap.on.phone.app.flowengine.Step
import cz.mivebex.tap.on.phone.flows.actions.CheckPreconditionsAction
import cz.mivebex.tap.on.phone.flows.actions.GenerateReceiptAction
import cz.mivebex.tap.on.phone.flows.actions.InitRecoveryAction
import cz.mivebex.tap.on.phone.flows.actions.ShowTransactionResultAction

class RecoveryFlow : BasePaymentFlow() {

    override val steps: List<Step> = listOf(
        InitRecoveryAction(),
        CheckPreconditionsAction(),
        PendingTransactionRecoveryFlow(),
        GenerateReceiptAction { isTrxNotResolvedManually() },
        ShowTransactionResultAction { isTrxNotIgnored() },
    )
}
