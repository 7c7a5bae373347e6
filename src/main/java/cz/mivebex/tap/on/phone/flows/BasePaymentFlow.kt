/*
 * Gives payment flows predicates over the transaction outcome that serve as step conditions.
 * isTrxPending reads the result held in the transaction layer, while the other two read the last
 * transaction stored in the database.
 */
package cz.mivebex.tap.on.phone.flows

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.BaseFlow
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.transaction.isResolvedManually
import org.koin.java.KoinJavaComponent.inject

abstract class BasePaymentFlow : BaseFlow() {

    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)

    /**
     * Whether the current transaction result is neither success nor failure.
     */
    fun isTrxPending(): Boolean {
        // Expects a TransactionResultParam to be present, as parseResult sets on success. Every
        // state other than SUCCESS or FAILURE counts as pending.
        return when (transactionLayer.requireValue(TransactionResultParam::class.java).resultState) {
            TransactionResultState.SUCCESS,
            TransactionResultState.FAILURE-> false
            else -> true
        }
    }

    /**
     * Whether the assumed flow should process further of ignore result afterwards.
     */
    fun isTrxNotIgnored(): Boolean {
        val ignoredResults = listOf(
            TransactionResultState.IGNORED,
            TransactionResultState.STOPPED,
            TransactionResultState.STOPPED_REVERSAL
        )
        // A missing last transaction or a null result is not in the list, so it gives true.
        return !ignoredResults.contains(database.getLastTransaction()?.result)
    }

    fun isTrxNotResolvedManually(): Boolean {
        // With no last transaction the safe call yields null, and isResolvedManually is then
        // called on that null.
        return !database.getLastTransaction()?.result.isResolvedManually()
    }
}
