/*
 * Starts pending-transaction handling by putting a TransactionPendingParam that wraps
 * TransactionPending(0) into the transaction layer, then lets the flow continue.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.common.TransactionPending
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionPendingParam
import org.koin.java.KoinJavaComponent

/**
 * InitPendingAction is operation flow action to start pending transaction handling.
 */
class InitPendingAction : BaseAction() {

    val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)

    override fun process(): ActionResult {
        // A new TransactionPending(0) object is created on every run rather than reusing an
        // earlier one.
        transactionLayer.set(TransactionPendingParam(TransactionPending(0)))
        return ActionResult.CONTINUE
    }
}
