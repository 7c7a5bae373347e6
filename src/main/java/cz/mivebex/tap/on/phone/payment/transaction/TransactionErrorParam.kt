/*
 * Holds an error String, stored separately from MaskedPanParam despite the same type.
 */
package cz.mivebex.tap.on.phone.payment.transaction

data class TransactionErrorParam(override val value: String) : ITransactionParam<String>
