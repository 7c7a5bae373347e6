/*
 * Holds a single screen-bright wake lock for the app, taken from the PowerManager of a
 * Koin-injected Context. acquireWakeLock creates a new lock with a ten-minute timeout and stores
 * it. releaseWakeLock releases the stored lock and logs any failure rather than rethrowing it.
 */
package cz.mivebex.tap.on.phone.app

import android.content.Context
import android.os.PowerManager
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object WakeLockManager {

    private val LOGGER: Logger = LoggerFactory.getLogger(WakeLockManager::class.java)

    private val context: Context by inject(Context::class.java)
    private var powerManagementLock: PowerManager.WakeLock? = null

    fun acquireWakeLock() {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val lock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAP::WakeLock")
        lock.acquire(10 * 60 * 1000L /*10 minutes*/)
        powerManagementLock = lock
    }

    fun releaseWakeLock() {
        try {
            powerManagementLock?.release()
        } catch (e: Exception) {
            LOGGER.info("Exception during lock releasing. $e")
        }
    }
}
