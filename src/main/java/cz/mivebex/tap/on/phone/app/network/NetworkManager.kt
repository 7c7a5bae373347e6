/*
 * Tracks whether the default network offers connectivity by registering a ConnectivityManager
 * callback in start and unregistering it in stop. Every callback event goes through setConnected,
 * which stores the flag and then runs the update listener on the main thread. isConnection reads
 * that stored flag. Set the listener before calling start, because start calls it once right after
 * registering.
 */
package cz.mivebex.tap.on.phone.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.properties.Delegates

class NetworkManager(private val context: Context) : INetworkManager {

    companion object {
        internal val LOGGER: Logger = LoggerFactory.getLogger(NetworkManager::class.java)
    }

    private var isRunning: Boolean = false
    private val manager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * If stop is called before start, reading this lateinit field throws, and the catch block in
     * stop logs that failure.
     */
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback
    private var onUpdateListener: () -> Unit = {}
    private var isConnectionAvailable: Boolean by Delegates.observable(false) { _, _, newValue ->
        LOGGER.info("Connected: $newValue")
    }

    override fun start() {
        // This guard stops repeated start calls from registering a second callback while one is
        // already active.
        if (!isRunning) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    LOGGER.debug("Network $network available.")
                    setConnected(true)
                }

                override fun onLost(network: Network) {
                    LOGGER.debug("Network $network lost.")
                    setConnected(false)
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    LOGGER.debug("Network $network capabilities changed.")
                    // The flag can turn false here even though the network is still up, for
                    // example when hasCapability returns false for the internet capability.
                    setConnected(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                }
            }
            manager.registerDefaultNetworkCallback(networkCallback)
            isRunning = true
            onUpdateListener()

        }
    }

    override fun stop() {
        try {
            manager.unregisterNetworkCallback(networkCallback)
            isRunning = false
            LOGGER.info("Network callback successfully unregistered")

        } catch (e: Exception) {
            LOGGER.error("Unable to unregister network callback: ${e.message}")
        }
    }

    override fun setOnUpdateListener(listener: () -> Unit) {
        this.onUpdateListener = listener
    }

    override fun isConnection(): Boolean {
        return isConnectionAvailable
    }

    private fun setConnected(connected: Boolean) {
        isConnectionAvailable = connected
        // Notify the listener on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            onUpdateListener()
        }
    }
}
