/*
 * Wraps a TransactionContext value, kept under its own class key.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.common.TransactionContext

data class TransactionContextParam(override val value: TransactionContext) :
    ITransactionParam<TransactionContext>
