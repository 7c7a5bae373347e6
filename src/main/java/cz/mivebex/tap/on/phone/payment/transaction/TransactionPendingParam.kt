/*
 * Wraps a TransactionPending value, kept under its own class key.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.common.TransactionPending

data class TransactionPendingParam(
    override val value: TransactionPending
) : ITransactionParam<TransactionPending>
