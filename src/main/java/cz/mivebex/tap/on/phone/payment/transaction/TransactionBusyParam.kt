/*
 * Wraps a TransactionBusy value, kept under its own class key.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.common.TransactionBusy

data class TransactionBusyParam(
    override val value: TransactionBusy
) : ITransactionParam<TransactionBusy>
