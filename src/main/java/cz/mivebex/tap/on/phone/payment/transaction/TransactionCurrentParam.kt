/*
 * Wraps a Transaction; a separate class from TransactionReferencedParam, so a separate slot.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.database.Transaction

data class TransactionCurrentParam(override val value: Transaction) :
    ITransactionParam<Transaction>
