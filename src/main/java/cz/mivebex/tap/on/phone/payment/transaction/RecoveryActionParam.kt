/*
 * Wraps an Int value, stored and looked up under this class.
 */
package cz.mivebex.tap.on.phone.payment.transaction

data class RecoveryActionParam(override val value: Int) : ITransactionParam<Int>
