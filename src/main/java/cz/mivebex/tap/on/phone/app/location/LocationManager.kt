/*
 * Tracks the device position through fused location updates and falls back to a GPS provider
 * request when no fused fix arrives in time. It then answers whether location is permitted,
 * enabled and inside the supported countries. Each non-null fix marks location available, stops
 * any GPS fallback and restarts a two-minute timer. When that timer expires, availability is
 * cleared and GPS updates start under their own four-minute limit. Every write to the availability
 * flag calls the listener set through setOnUpdateListener. start begins fused updates, and stop
 * removes them and cancels both timers.
 */
package cz.mivebex.tap.on.phone.app.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.location.LocationListener
import android.os.CountDownTimer
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.isAdminModeActive
import cz.mivebex.tap.on.phone.security.location.Coordinates
import cz.mivebex.tap.on.phone.security.location.LocationUtils
import cz.mivebex.tap.on.phone.security.permissions.LocationPermission

import kotlin.properties.Delegates

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LocationManager(private val context: Context) : ILocationManager {

    /**
     * Fused updates are asked for every 10 seconds at balanced power accuracy, with the fastest
     * interval equal to the normal one.
     */
    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        interval = REQUEST_MILLIS
        fastestInterval = REQUEST_MILLIS
        priority = LOCATION_PRIORITY
    }

    /**
     * Settings request built from locationRequest with BLE required; checkAvailability reuses it
     * for every fresh check.
     */
    private val locationSettingsRequest: LocationSettingsRequest =
        LocationSettingsRequest.Builder().addLocationRequest(
            locationRequest
        ).setNeedBle(true).build()
    private var fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    private var locationSettingsResponseTask: Task<LocationSettingsResponse> =
        LocationServices.getSettingsClient(context).checkLocationSettings(locationSettingsRequest)
    private var locationManager: android.location.LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
    private var isRunning: Boolean = false
    private var onUpdateListener: () -> Unit = {}
    /**
     * Delegates.observable runs on every assignment, even when the value is unchanged, so each fix
     * and each timer expiry notifies the listener.
     */
    private var isLocationAvailable: Boolean by Delegates.observable(false) { _, _, _ ->
        onUpdateListener()
    }
    /**
     * Assigning null only logs. A fix received at t=0 keeps location available until t=120 s,
     * unless a newer fix restarts the timer first.
     */
    private var currentLocation: Location? by Delegates.observable(null) { _, _, location ->
        LOGGER.debug("Setting current location to $location.")
        location?.let {
            isLocationAvailable = true
            stopGPSLocation()
            timer.cancel()
            timer.start()
            LOGGER.info("Timeout for next Location update started.")
        }
    }

    /**
     * Only lastLocation of the delivered batch is stored; the other locations are just logged.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult.apply {
                LOGGER.debug("Received ${locations.size} location(s).")
                locations.forEach {
                    LOGGER.debug("New location lat: ${it.latitude} | long: ${it.longitude} | provider: ${it.provider}")
                }
                currentLocation = lastLocation
            }
        }
    }

    /**
     * Listener for the GPS fallback; provider enable and disable events leave state unchanged.
     */
    private val locationListener = object : LocationListener{

        override fun onLocationChanged(location: Location) {
            location.let {
                LOGGER.debug("Location changed: ${it.latitude}, ${it.longitude}")
                currentLocation = it
            }
        }

        override fun onProviderEnabled(provider: String) {
            // ignored
        }

        override fun onProviderDisabled(provider: String) {
            // ignored
        }
    }

    /**
     * Runs 120 s with a tick every 5 s, so it logs the remaining 115, 110 and so on seconds. On
     * expiry it hands over to the GPS fallback.
     */
    private val timer = object : CountDownTimer(TIMEOUT_MILLIS, COUNTDOWN_INTERVAL_MILLIS) {
        override fun onTick(millisUntilFinished: Long) {
            LOGGER.info("Timeout seconds for next Fused Location remaining: ${millisUntilFinished / ONE_SECOND_MILLIS}")
        }

        override fun onFinish() {
            isLocationAvailable = false
            LOGGER.info("Timeout for next Fused Location update timed out.")
            startGPSLocation()
        }
    }

    /**
     * Bounds the GPS fallback to 240 s. After it expires, availability stays false until fused
     * updates or a later fallback deliver a fix.
     */
    private val gpsTimer = object : CountDownTimer(GPS_TIMEOUT_MILLIS, COUNTDOWN_INTERVAL_MILLIS) {
        override fun onTick(millisUntilFinished: Long) {
            LOGGER.info("Timeout seconds for next GPS Location remaining: ${millisUntilFinished / ONE_SECOND_MILLIS}")
        }

        override fun onFinish() {
            isLocationAvailable = false
            LOGGER.info("Timeout for next GPS Location update timed out.")
            stopGPSLocation()
        }
    }

    /**
     * Starts gpsTimer, then asks for GPS updates every 10 seconds with a minimum distance of 0, so
     * updates are not filtered by distance. No permission check is made here.
     */
    @SuppressLint("MissingPermission")
    internal fun startGPSLocation() {
        gpsTimer.start()
        locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, REQUEST_MILLIS, 0F, locationListener)
        LOGGER.debug("Start GPS location request")
    }

    /**
     * Runs on every stored fix as well as on timeouts, so it is also reached when no GPS request
     * is active.
     */
    internal fun stopGPSLocation() {
        gpsTimer.cancel()
        locationManager.removeUpdates(locationListener)
        LOGGER.debug("Stop GPS location request.")
    }

    /**
     * The last known location is applied on every call, even when updates are already running.
     * isRunning prevents a second fused request, and callbacks arrive on the main looper.
     */
    override fun start() {
        fusedLocationClient.lastLocation.addOnSuccessListener {
            LOGGER.debug("Obtained last location: $it.")
            it?.let { location -> currentLocation = location }
        }
        LOGGER.info("Start check on location updates.")
        if (!isRunning) {
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback, Looper.getMainLooper()
            )
            LOGGER.info("Location updates started.")
            isRunning = true
        } else {
            LOGGER.info("Location updates already running.")
        }
    }

    /**
     * Clearing isRunning lets a later start request updates again. currentLocation and
     * isLocationAvailable keep their last values.
     */
    override fun stop() {
        LOGGER.info("Location updates stopping.")
        fusedLocationClient.removeLocationUpdates(locationCallback)
        timer.cancel()
        stopGPSLocation()
        isRunning = false
        LOGGER.info("Location updates stopped.")
    }

    /**
     * Only failure is handled. A resolvable failure opens the system prompt, whose result is
     * delivered to the activity with request code 10.
     */
    override fun <A : FragmentActivity> checkAvailability(activity: A) {
        // A new settings task is created on each call, so the current settings are checked.
        locationSettingsResponseTask =
            LocationServices.getSettingsClient(context).checkLocationSettings(locationSettingsRequest)
        locationSettingsResponseTask.addOnFailureListener { exception ->
            LOGGER.info("Location is not available.")
            isLocationAvailable = false
            if (exception is ResolvableApiException) {
                try {
                    LOGGER.debug("Asking user for location enabling.")
                    exception.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
                } catch (sendException: IntentSender.SendIntentException) {
                    // ignored
                }
            }
        }
    }

    /**
     * isEnabled is evaluated a second time here, only to build the log message.
     */
    override fun isLocation(): Boolean {
        return (isEnabled() && isInsideFence()).also {
            LOGGER.debug("Location is ${if (it) "inside" else "outside"} fence and ${if (isEnabled()) "enabled" else "disabled"}")
        }
    }

    override fun isPermission(): Boolean {
        return LocationPermission(context).isGranted.also {
            LOGGER.debug("Location permission is ${if (it) "granted" else "not granted"}")
        }
    }

    /**
     * Without geofencing, a granted permission is enough. With geofencing, a fix must also have
     * arrived within the fused or GPS timeout window.
     */
    override fun isEnabled(): Boolean {
        return if (isPermission()) {
            (!FlavorSpecificConstants.IS_GEOFENCING_ENABLED || isLocationAvailable).also {
                LOGGER.debug("Location availability check result: $it")
            }
        } else {
            false.also {
                LOGGER.debug("Location is not permitted.")
            }
        }
    }

    /**
     * Admin mode passes the check regardless of position. With geofencing and no fix yet received,
     * the result is false.
     */
    override fun isInsideFence(): Boolean {
        return when {
            isAdminModeActive -> true
            FlavorSpecificConstants.IS_GEOFENCING_ENABLED -> currentLocation?.let { isAllowedRegion(it) }
                ?: false
            else -> true
        }
    }

    /**
     * Tests the fix against the flavor's supported countries through the LocationUtils extension
     * on Coordinates.
     */
    private fun isAllowedRegion(location: Location): Boolean {
        val coordinates = Coordinates(location.latitude, location.longitude)
        val locatedIn =
            with(LocationUtils) { coordinates.isLocatedIn(FlavorSpecificConstants.LOCATION_SUPPORTED_COUNTRIES) }
        LOGGER.debug("Current location is ${if (locatedIn) "inside" else "outside"} allowed regions")
        return locatedIn
    }

    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    override fun setOnUpdateListener(listener: () -> Unit) {
        onUpdateListener = listener
    }

    companion object {
        private const val REQUEST_CHECK_SETTINGS = 10
        private const val LOCATION_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        private const val ONE_SECOND_MILLIS = 1000L
        /**
         * Base intervals: requests every 10 s, timer ticks every 5 s, fused timeout 120 s and GPS
         * timeout 240 s.
         */
        private const val REQUEST_MILLIS = 10 * ONE_SECOND_MILLIS
        private const val COUNTDOWN_INTERVAL_MILLIS = 5 * ONE_SECOND_MILLIS
        private const val TIMEOUT_MILLIS = 2 * 60 * ONE_SECOND_MILLIS
        private const val GPS_TIMEOUT_MILLIS = 4 * 60 * ONE_SECOND_MILLIS
        private val LOGGER: Logger = LoggerFactory.getLogger(LocationManager::class.java)
    }
}
