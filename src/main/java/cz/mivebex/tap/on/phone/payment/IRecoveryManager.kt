/*
 * Tells whether the last transaction is pending or stopped, and starts recovery with optional
 * hooks.
 */
package cz.mivebex.tap.on.phone.payment

interface IRecoveryManager {
    fun runRecovery(beforeTrx: () -> Unit = {}, afterTrx: () -> Unit = {})

    fun isPending(): Boolean
    fun isStopped(): Boolean
}
