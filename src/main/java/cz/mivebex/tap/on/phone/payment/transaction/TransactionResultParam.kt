/*
 * Wraps a TransactionResult value, kept under its own class key.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.common.TransactionResult

data class TransactionResultParam(
    override val value: TransactionResult
) : ITransactionParam<TransactionResult>
