/*
 * Bootstraps the app before MainActivity opens: it authenticates the user through SecurityManager,
 * then asks PermissionManager for any denied permissions, and once location is granted it loads
 * receipt templates, starts MainActivity and finishes. A SnippetsPager shows one of three panels
 * (processing, authentication required, location required) for whichever step is currently
 * blocking. SecurityManager and PermissionManager callbacks drive the flow from step to step. A
 * lifecycle observer re-runs the checks when the activity comes back from a pause, such as
 * returning from a system settings screen. onCreate must build the permissions controller and the
 * snippets before calling auth(), because the snippets and the callbacks use both.
 */
package cz.mivebex.tap.on.phone

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import cz.mivebex.tap.on.phone.databinding.ActivityLauncherBinding
import cz.mivebex.tap.on.phone.databinding.SnippetLauncherAuthenticationRequiredBinding
import cz.mivebex.tap.on.phone.databinding.SnippetLauncherLocationRequiredBinding
import cz.mivebex.tap.on.phone.databinding.SnippetLauncherPreparationBinding
import cz.mivebex.tap.on.phone.display.components.ISnippetPager
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.display.components.SnippetBase
import cz.mivebex.tap.on.phone.display.components.SnippetsPager
import cz.mivebex.tap.on.phone.payment.receipt.ReceiptTemplateManager
import cz.mivebex.tap.on.phone.security.authentication.SecurityManager
import cz.mivebex.tap.on.phone.security.permissions.LocationPermission
import cz.mivebex.tap.on.phone.security.permissions.NotificationsPermission
import cz.mivebex.tap.on.phone.security.permissions.PermissionBase
import cz.mivebex.tap.on.phone.security.permissions.PermissionManager
import cz.mivebex.tap.on.phone.security.permissions.PermissionsController
import org.slf4j.LoggerFactory

/**
 * Launcher of this application.
 * The main purpose of this special activity is to handle application bootstrap and requirements checking.
 */
class LauncherActivity : FragmentActivity() {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(LauncherActivity::class.java)
    }

    private lateinit var binding: ActivityLauncherBinding

    internal lateinit var securityManager: SecurityManager
    private lateinit var permissionManager: PermissionManager
    private lateinit var permissions: PermissionsController
    private lateinit var snippets: SnippetsPager

    /**
     * Kept as a field so that onDestroy removes the same observer instance that onCreate added.
     */
    private lateinit var refreshObserver : LifecycleObserver

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen and the real theme are set before super.onCreate, so the first frame
        // shows the splash and later frames use the app theme.
        installSplashScreen()
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        binding = ActivityLauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)

        refreshObserver = object : LifecycleObserver {
            // Starts false, so the first ON_RESUME right after onCreate does not refresh. Only a
            // resume that follows an ON_PAUSE runs refresh().
            var isPaused : Boolean = false

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun resumed() {
                if (isPaused) {
                    refresh()

                    isPaused = false
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun paused() {
                isPaused = true
            }
        }
        lifecycle.addObserver(refreshObserver)

        // Must be built before the snippets, because SnippetLocation looks up LocationPermission
        // in this controller while it initializes.
        permissions = PermissionsController(
            listOf<PermissionBase>(
                LocationPermission(this),
                NotificationsPermission(this)
            )
        )

        permissionManager = PermissionManager(this)

        securityManager = SecurityManager(this, object : SecurityManager.AuthListener {
            override fun onSuccess(result: SecurityManager.Result) {
                LOGGER.debug("Security check was successful")

                onSecurityAuthSuccess()
            }

            override fun onFailure(result: SecurityManager.Result) {
                LOGGER.debug("Security check failed")

                // A failure reaches the UI only when biometrics are unavailable or the result type
                // is ERROR. Any other failure is only logged and leaves the current panel as it
                // is.
                if (!securityManager.isBiometricAvailable() || result.type == SecurityManager.ResultType.ERROR) {
                    onSecurityAuthFailure(result.message)
                }
            }
        })

        // Insertion and selection are done on a local value before it is assigned to the field.
        // The field is set before auth() runs, because the auth callbacks select panels through
        // it.
        val snippets = SnippetsPager(binding.snippetsPager)
        snippets.insert(
            listOf(
                SnippetProcessing(),
                SnippetLocation(),
                SnippetAuthentication()
            )
        )
        snippets.select(SnippetProcessing::class.java)

        this.snippets = snippets

        securityManager.auth()
    }

    override fun onDestroy() {
        super.onDestroy()

        lifecycle.removeObserver(refreshObserver)
    }

    private fun onSecurityAuthSuccess() {
        // Only denied permissions are passed on, as an array of identifiers. If none are denied,
        // the request step is skipped and start() runs at once.
        val notGranted = permissions.denied()
        if (notGranted.isNotEmpty()) {
            permissionManager.require(notGranted.map { it.identifier }.toTypedArray()) {
                onPermissionsGrantDone()
            }
        } else {
            start()
        }
    }

    private fun onSecurityAuthFailure(message: String) {
        snippets.select(SnippetAuthentication::class.java)

        SingleToast.show(applicationContext, message, Toast.LENGTH_LONG)
    }

    /**
     * Only location blocks startup. A denied notifications permission still leads to start(). If
     * location is missing, the location panel is shown and the flow waits for the user.
     */
    fun onPermissionsGrantDone() {
        val location = permissions.get(LocationPermission::class.java)
        if (!location.isGranted) {
            snippets.select(SnippetLocation::class.java)
        } else {
            LOGGER.debug("All of required permissions were granted.")

            start()
        }
    }

    /**
     * Shows the processing panel first and then re-checks the state without prompting for
     * authentication again. If security is still granted, it goes back to the permission check;
     * otherwise it shows the authentication panel.
     */
    private fun refresh() {
        snippets.select(SnippetProcessing::class.java)
        if (securityManager.isSecurityGranted()) {
            onPermissionsGrantDone()
        } else {
            snippets.select(SnippetAuthentication::class.java)
        }
    }

    private fun load() {
        LOGGER.debug("Loading dependencies and settings.")

        ReceiptTemplateManager.initialize(applicationContext)
    }

    /**
     * Receipt templates are initialized before MainActivity starts. finish() removes this
     * activity, so Back does not return to the launcher.
     */
    private fun start() {
        load()

        startActivity(Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )

        this.finish()
    }

    /**
     * A passive panel: its title is formatted with the app name, and its loading indicator is
     * shown as soon as the panel is built.
     */
    internal inner class SnippetProcessing : SnippetBase(SnippetLauncherPreparationBinding.inflate(layoutInflater).root) {
        private val binding: SnippetLauncherPreparationBinding = SnippetLauncherPreparationBinding.bind(this.view)

        init {
            this.binding.preparationText.text = getString(R.string.launcher_preparation_title, getString(R.string.app_name))

            this.binding.loading.show()
        }
    }

    internal inner class SnippetAuthentication : SnippetBase(SnippetLauncherAuthenticationRequiredBinding.inflate(layoutInflater).root),
        ISnippetPager {
        private val binding: SnippetLauncherAuthenticationRequiredBinding = SnippetLauncherAuthenticationRequiredBinding.bind(this.view)

        init {
            // Opens the system security settings so the user can set up a lock method.
            this.binding.authenticationRequiredEnable.setOnClickListener {
                startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            }

            this.binding.authenticationRequiredAgain.setOnClickListener {
                securityManager.auth()
            }
        }

        /**
         * The two buttons are mutually exclusive. When the security method is unavailable, only
         * the settings shortcut is shown; otherwise only the retry button is shown.
         */
        override fun onSelected() {
            this.binding.authenticationRequiredEnable.visibility = if (!securityManager.isAvailable()) View.VISIBLE else View.GONE

            this.binding.authenticationRequiredAgain.visibility = if (!securityManager.isAvailable()) View.GONE else View.VISIBLE
        }
    }

    internal inner class SnippetLocation : SnippetBase(SnippetLauncherLocationRequiredBinding.inflate(layoutInflater).root), ISnippetPager {
        /**
         * The cast works because onCreate registers a LocationPermission in the controller.
         */
        private val permission : LocationPermission = permissions.get(LocationPermission::class.java) as LocationPermission
        private val binding : SnippetLauncherLocationRequiredBinding = SnippetLauncherLocationRequiredBinding.bind(this.view)

        init {
            this.binding.locationRequiredEnable.setOnClickListener {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }

            this.binding.locationRequiredPermission.setOnClickListener {
                // Once the permission is marked never-ask-again, a runtime request would not show
                // a dialog. In that case the user is sent to this app's details screen, which is
                // addressed by a package URI.
                if (!permission.isNeverAskAgain) {
                    permissionManager.require(arrayOf(permission.identifier)) {
                        onPermissionsGrantDone()
                    }
                } else {
                    LOGGER.debug("Permission `${permission.identifier}` is set to never ask again. Redirecting to application's settings.")

                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }

            // Always opens the app details screen, whatever the permission state.
            this.binding.locationRequiredTroubles.setOnClickListener {
                LOGGER.debug("User is clicking trouble helper message to grant location permission. Redirecting to application's settings.")

                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
        }

        /**
         * The two buttons are independent. If location is both disabled and not granted, both
         * buttons are visible.
         */
        override fun onSelected() {
            this.binding.locationRequiredEnable.visibility = if (!permission.isEnabled) View.VISIBLE else View.GONE

            this.binding.locationRequiredPermission.visibility = if (permission.isGranted) View.GONE else View.VISIBLE
        }
    }
}
