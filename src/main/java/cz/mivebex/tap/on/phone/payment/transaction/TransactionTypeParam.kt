/*
 * Carries a TransactionType value through the ITransactionParam interface, with data-class
 * equality.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.common.TransactionType

data class TransactionTypeParam(
    override val value: TransactionType
) : ITransactionParam<TransactionType>
