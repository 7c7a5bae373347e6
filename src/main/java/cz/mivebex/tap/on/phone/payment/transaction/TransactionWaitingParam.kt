/*
 * Carries a TransactionWaiting value through the ITransactionParam interface, with data-class
 * equality.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.common.TransactionWaiting

data class TransactionWaitingParam(
    override val value: TransactionWaiting
) : ITransactionParam<TransactionWaiting>
