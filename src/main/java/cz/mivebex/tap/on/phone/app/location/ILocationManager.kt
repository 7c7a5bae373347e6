/*
 * Declares the location checks added to the service manager contract: a settings prompt through an
 * activity, plus permission, enabled and fence queries.
 */
package cz.mivebex.tap.on.phone.app.location

import androidx.fragment.app.FragmentActivity

import cz.mivebex.tap.on.phone.app.ISystemServiceManager

interface ILocationManager : ISystemServiceManager {
    fun <A : FragmentActivity> checkAvailability(activity: A)
    fun isLocation(): Boolean
    fun isPermission(): Boolean
    fun isEnabled(): Boolean
    fun isInsideFence(): Boolean
}
