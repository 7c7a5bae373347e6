/*
 * Carries a database Transaction as the value of an ITransactionParam, with data-class equality.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.database.Transaction

data class TransactionReversibleParam(
    override val value: Transaction
) : ITransactionParam<Transaction>
