package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.RecoveryFlowProcessedParam
import org.koin.java.KoinJavaComponent

/**
 * FinishPendingAction is operation flow action to continue the normal flow after pending transaction handling.
 */
class FinishPendingAction : BaseAction() {

    val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)

    override fun process(): ActionResult {
        // The recovery flow is marked as processed with a fixed true value, and normal flow always
        // continues.
        transactionLayer.set(RecoveryFlowProcessedParam(true))
        return ActionResult.CONTINUE
    }
}
