/*
 * Declares a service contract with start and stop calls and a callback for updates.
 */
package cz.mivebex.tap.on.phone.app

interface ISystemServiceManager {

    fun start()
    fun stop()

    fun setOnUpdateListener(listener: () -> Unit)
}
