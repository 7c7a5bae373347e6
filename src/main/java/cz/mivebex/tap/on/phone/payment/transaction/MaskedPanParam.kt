/*
 * Holds a String value, stored and looked up under this class.
 */
package cz.mivebex.tap.on.phone.payment.transaction

data class MaskedPanParam(override val value: String) : ITransactionParam<String>
