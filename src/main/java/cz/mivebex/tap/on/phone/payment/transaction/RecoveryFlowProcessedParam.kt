/*
 * Wraps a Boolean value, stored and looked up under this class.
 */
package cz.mivebex.tap.on.phone.payment.transaction

data class RecoveryFlowProcessedParam(override val value: Boolean) : ITransactionParam<Boolean>
