/*
 * Wraps the fine-location permission and adds a check of whether the GPS provider is switched on.
 * When the flavor constant turns geofencing off, both the grant check and the enabled check report
 * true, whatever the device state.
 */
package cz.mivebex.tap.on.phone.security.permissions

import android.Manifest
import android.content.Context
import android.location.LocationManager

import cz.mivebex.tap.on.phone.FlavorSpecificConstants

class LocationPermission(
    context: Context
) : PermissionBase(
    context,
    Manifest.permission.ACCESS_FINE_LOCATION
) {
    override val isGranted: Boolean
        get() = if (FlavorSpecificConstants.IS_GEOFENCING_ENABLED) {
            super.isGranted
        } else {
            // Geofencing is disabled for this build.
            true
        }

    val isEnabled: Boolean
        get() = if (FlavorSpecificConstants.IS_GEOFENCING_ENABLED) {
            // Any failure here, including a failed cast of the system service, is logged and
            // reported as disabled.
            try {
                val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                LOGGER.error("Unable to check whether the location is enabled: ${e.message}")
                false
            }
        } else {
            // Geofencing is disabled for this build.
            true
        }
}
