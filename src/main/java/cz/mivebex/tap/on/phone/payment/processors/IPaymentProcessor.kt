package cz.mivebex.tap.on.phone.payment.processors

import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.common.TransactionResult

/**
 * Payment Processor interface
 */
interface IPaymentProcessor {

    /**
     * Methods for handling sales
     * @param transactionContext Transaction context
     * @return [TransactionResult]
     */
    fun sale(transactionContext: TransactionContext) : TransactionResult

    /**
     * Methods for handling repeats
     * @return [TransactionResult]
     */
    fun repeat() : TransactionResult

    /**
     * Methods for handling reversals
     * @return [TransactionResult]
     */
    fun reversal() : TransactionResult

    /**
     * Methods for handling refunds
     * @param transactionContext Transaction context
     * @return [TransactionResult]
     */
    fun refund(transactionContext: TransactionContext) : TransactionResult

    /**
     * Methods for handling cancels
     */
    fun cancel()
}
