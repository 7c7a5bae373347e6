/*
 * Carries only Unit, so its presence as a parameter is the signal.
 */
package cz.mivebex.tap.on.phone.payment.transaction

class AutoSyncFailedFlag(override val value: Unit = Unit) : ITransactionParam<Unit>
