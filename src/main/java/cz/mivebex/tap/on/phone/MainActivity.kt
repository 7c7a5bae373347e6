/*
 * Hosts the app's main screen and shows its status banners for network, location, pending and
 * stopped transactions, and the payment processor connection. The injected managers report changes
 * through listeners, and those listeners set banner visibility directly. Other banners and the
 * keep-screen-on flag follow view model observables, which the activity seeds from the recovery
 * manager. onCreate does all the wiring. onStart connects the payment processor and can start
 * recovery, onStop revokes the security grant, and onDestroy stops the modules. Recovery starts
 * only when a network connection and a location are both available.
 */
package cz.mivebex.tap.on.phone

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.mivebex.tap.on.phone.app.location.ILocationManager
import cz.mivebex.tap.on.phone.app.network.INetworkManager
import cz.mivebex.tap.on.phone.databinding.ActivityMainBinding
import cz.mivebex.tap.on.phone.display.DialogType
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.display.components.BottomNavigation
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.display.screens.MainActivityViewModel
import cz.mivebex.tap.on.phone.display.screens.MainNavigationManager
import cz.mivebex.tap.on.phone.payment.IRecoveryManager
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessorConnector
import cz.mivebex.tap.on.phone.security.authentication.SecurityManager
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class MainActivity : FragmentActivity() {

    /**
     * Koin resolves these delegates lazily, so each manager is looked up on first access rather
     * than at construction.
     */
    private val locationManager: ILocationManager by inject(ILocationManager::class.java)
    private val networkManager: INetworkManager by inject(INetworkManager::class.java)
    private val processorConnector: IPaymentProcessorConnector by inject(IPaymentProcessorConnector::class.java)
    private val recoveryManager: IRecoveryManager by inject(IRecoveryManager::class.java)
    private val displayModule: IDisplayModule by inject(IDisplayModule::class.java)

    /**
     * These are assigned in onCreate, and reading any of them before that throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var model: MainActivityViewModel
    private lateinit var binding: ActivityMainBinding
    private lateinit var navigation: BottomNavigation
    private lateinit var securityManager: SecurityManager

    companion object {
        private val LOGGER = LoggerFactory.getLogger(MainActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        MainNavigationManager().setMainNavigation(this)

        // View Model init.
        model = ViewModelProvider(this).get(MainActivityViewModel::class.java)

        // hide popable content
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // Keep window on while app in foreground
        model.keepScreenOnObservable.observe(this) { isKeepScreenOn ->
            if (isKeepScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Init security
        securityManager = SecurityManager(this, object : SecurityManager.AuthListener {
            override fun onSuccess(result: SecurityManager.Result) {
            }

            // The toast uses the application context so that it can still be shown after finish()
            // closes this activity.
            override fun onFailure(result: SecurityManager.Result) {
                SingleToast.show(applicationContext, result.message, Toast.LENGTH_LONG)
                finish()
            }
        })

        // Init network manager
        networkManager.setOnUpdateListener {
            // The listener gets no arguments, so it asks the manager for the current connection
            // state each time it is called.
            binding.bannerWifiWarning.isVisible = !networkManager.isConnection()
        }
        networkManager.start()

        // Init location manager
        locationManager.setOnUpdateListener {
            // The message is refreshed before the banner becomes visible, so the banner shows the
            // current reason rather than a stale one.
            if (!locationManager.isLocation()) {
                binding.bannerLocationWarning.setMessage(getLocationBannerMessage())
            }
            binding.bannerLocationWarning.isVisible = !locationManager.isLocation()
        }
        // The availability check gets this activity and runs before start().
        locationManager.checkAvailability(this)
        locationManager.start()

        // Show info about pending transactions
        binding.bannerPendingTransaction.run {
            model.pendingBannerVisibilityObservable.observe(this@MainActivity) { isVisible ->
                this.isVisible = isVisible
            }
            // A tap passes true, so the user sees a dialog explaining why recovery did not start.
            setOnClickListener {
                // start recovery on tap if preconditions are ok
                if (isRecoveryPreconditions(true)) {
                    runRecovery()
                }
            }
        }
        // Seeds the observable from the recovery manager's current pending state, so the banner is
        // correct on first display.
        model.setPendingBannerVisibility(recoveryManager.isPending())

        // Show info about stopped transactions
        binding.bannerStoppedTransaction.run {
            model.stoppedBannerVisibilityObservable.observe(this@MainActivity) { isVisible ->
                this.isVisible = isVisible
            }
            // Tapping opens the duplicates screen, and the destination listener below hides this
            // banner while that screen is shown.
            setOnClickListener {
                MainNavigationManager().navigate(R.id.nav_duplicates)
            }
        }
        model.setStoppedBannerVisibility(recoveryManager.isStopped())
        findNavController(R.id.host_fragment).apply {
            addOnDestinationChangedListener { _, navDestination, _ ->
                if (navDestination.id == R.id.nav_duplicates) {
                    model.setStoppedBannerVisibility(false)
                } else {
                    // On any other destination the stopped state is read again, so the banner can
                    // reappear after leaving the duplicates screen.
                    model.setStoppedBannerVisibility(recoveryManager.isStopped())
                }
            }
        }

        // Show info about payment processor connection
        binding.bannerPaymentProcessor.run {
            model.paymentProcessorBannerVisibilityObservable.observe(this@MainActivity) { isVisible ->
                this.isVisible = isVisible
            }
        }

        navigation = BottomNavigation(this)
    }

    /**
     * Checks are tried in a fixed order: permission, then enabled, then fence. With permission
     * granted and location enabled but outside the fence, the result is the outside-area text. The
     * else branch gives a generic message, so the empty starting value is never returned.
     */
    private fun getLocationBannerMessage(): String {
        var warning = ""
        when {
            !locationManager.isPermission() -> {
                LOGGER.info("Location permission is not granted")
                warning = getString(R.string.location_permission_denied)
            }
            !locationManager.isEnabled() -> {
                LOGGER.info("Location is not available")
                warning = getString(R.string.location_disabled)
            }
            !locationManager.isInsideFence() -> {
                LOGGER.info("Location is outside allowed borders")
                warning = getString(R.string.location_outside_allowed_area)
            }
            else -> {
                warning = getString(R.string.location_not_available)
            }
        }
        return warning
    }

    override fun onStart() {
        super.onStart()

        // Check payment processor connection
        if (!processorConnector.isConnected()) {
            model.setPaymentProcessorBannerVisibility(true)
            LOGGER.info("Payment processor connection is not established. Making an attempt to connect.")
            processorConnector.connect { connectorResult ->
                when (connectorResult?.state) {
                    IPaymentProcessorConnector.ConnectorState.SERVICE_CONNECTED -> {
                        LOGGER.debug("Payment processor connector is connected")
                        model.setPaymentProcessorBannerVisibility(false)

                        // start recovery after connection if preconditions are ok
                        if (isRecoveryPreconditions()) {
                            runRecovery()
                        }
                    }
                    // A disconnect only logs and does not show the banner again here.
                    IPaymentProcessorConnector.ConnectorState.SERVICE_DISCONNECTED -> {
                        LOGGER.debug("Payment processor connector is disconnected")
                    }
                    else -> {
                        LOGGER.debug("Payment processor state is ${connectorResult?.state}")
                    }
                }
            }
        } else {
            LOGGER.info("Payment processor connection established check OK")
        }
    }

    override fun onStop() {
        super.onStop()

        // The grant is revoked each time the activity leaves the foreground.
        securityManager.revokeSecurityGrant()
    }

    override fun onDestroy() {
        super.onDestroy()

        // clear modules
        processorConnector.disconnect()
        networkManager.stop()
        locationManager.stop()
    }

    /**
     * Network is checked first and location only when the network is available. The method returns
     * at the first failure, so at most one dialog is shown. With no network and no location, only
     * the no-network dialog appears.
     */
    private fun isRecoveryPreconditions(showDialog: Boolean = false): Boolean {
        val isNetwork = networkManager.isConnection()
        if (!isNetwork) {
            if (showDialog) {
                MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.network_no_network))
                    .setMessage(getString(R.string.network_no_network_advice))
                    .setPositiveButton(getString(R.string.text_ok)) { _, _ -> }
                    .show()
            }
            return false
        } else {
            val isLocation = locationManager.isLocation()
            if (!isLocation) {
                if (showDialog) {
                    MaterialAlertDialogBuilder(this)
                        .setTitle(getString(R.string.location_disabled))
                        .setMessage(getString(R.string.location_disabled_advice))
                        .setPositiveButton(getString(R.string.text_ok)) { _, _ -> }
                        .show()
                }
                return false
            }
        }
        return true
    }

    private fun runRecovery() {
        // hide transaction pending banner on recovery start to avoid multiple clicks and wait on result
        model.setPendingBannerVisibility(false)

        // The first callback shows the loading dialog. The second refreshes the pending banner
        // from the recovery manager and hides the loading dialog, so the banner comes back only if
        // transactions are still pending.
        recoveryManager.runRecovery({
            displayModule.show(DialogType.LOADING)
        }, {
            model.setPendingBannerVisibility(recoveryManager.isPending())
            displayModule.hide(DialogType.LOADING)
        })
    }
}
