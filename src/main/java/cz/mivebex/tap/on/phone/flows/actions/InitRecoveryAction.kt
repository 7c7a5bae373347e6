/*
 * Prepares a recovery flow by loading the last stored transaction into the transaction layer as
 * the current transaction. For a REVERSAL it also loads the last reversible transaction, the one
 * being reversed. It returns CONTINUE whenever no exception is thrown.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionReversibleParam
import org.koin.java.KoinJavaComponent

/**
 * InitRecoveryAction is action that prepare data to transaction layer
 */
class InitRecoveryAction : BaseAction() {

    val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)
    val database: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)

    override fun process(): ActionResult {

        // The !! throws NullPointerException if nothing is stored, so recovery requires an earlier
        // transaction.
        val transaction = database.getLastTransaction()!!
        transactionLayer.set(TransactionCurrentParam(transaction))

        if (transaction.type == TransactionType.REVERSAL) {
            // Only a reversal needs its original transaction; this !! throws if no reversible
            // transaction is stored.
            val reversible = database.getLastReversible()!!
            transactionLayer.set(TransactionReversibleParam(reversible))
        }

        return ActionResult.CONTINUE
    }
}
