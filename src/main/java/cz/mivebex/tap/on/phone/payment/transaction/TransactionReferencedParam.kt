/*
 * Wraps a Transaction, stored apart from TransactionCurrentParam under its own class.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.database.Transaction

data class TransactionReferencedParam(override val value: Transaction) :
    ITransactionParam<Transaction>
