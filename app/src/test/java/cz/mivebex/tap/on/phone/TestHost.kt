package cz.mivebex.tap.on.phone

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import cz.mivebex.tap.on.phone.app.location.ILocationManager
import cz.mivebex.tap.on.phone.app.location.LocationManager
import cz.mivebex.tap.on.phone.payment.processors.rubean.PhonePosStatusManager
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stub.paymentapp.PaymentAppService
import stub.terminal.TerminalStub
import java.io.File
import java.io.FileOutputStream
import java.util.Properties

/**
 * The host's part of a start under Robolectric, as a phone would provide it: the payment app (stand-in service
 * stub.paymentapp.PaymentAppService, its launch activity resolvable) installed, its OPI terminal (stub.terminal.TerminalStub)
 * listening on localhost:20002, the user's answer to the authentication prompt (biometric prompt, or the device-credential screen) and to
 * the permission dialog, a network with internet, and a location fix inside the allowed country. The app itself runs unchanged:
 * LauncherActivity (splash, authentication, permissions, receipt templates), then MainActivity with the Sale screen.
 */
object TestHost {

    /** The address MapiPaymentProcessor's terminal uses. */
    const val TERMINAL_PORT = 20002

    /** Action MapiPaymentProcessor starts the payment app's screen with. */
    const val PAYMENT_APP_ACTION = "eu.ccv.payment.action.SHOW_PAYMENT"

    /** Prague, inside LocationUtils' CZ polygons. */
    const val LATITUDE = 50.0755
    const val LONGITUDE = 14.4378

    private var terminalStub: TerminalStub? = null

    /** The controller of the last started MainActivity, for [rotate]. */
    private lateinit var mainController: ActivityController<MainActivity>

    /** The terminal stand-in, started on first use and kept for the whole JVM run. */
    val terminal: TerminalStub
        get() = terminalStub ?: TerminalStub(Properties()).also { it.start(); terminalStub = it }

    /** The payment-app stand-in bound by the last [installPaymentApp]. */
    lateinit var paymentApp: PaymentAppService
        private set

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Registers the payment app (package, status service, launch activity) in the host and starts its terminal. */
    fun installPaymentApp() {
        terminal
        val pkg = FlavorSpecificConstants.PAYMENT_LAUNCHER_PACKAGE_PROD
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = pkg })
        val service = ComponentName(pkg, PhonePosStatusManager.PHONEPOS_SERVICE)
        packageManager.addServiceIfNotPresent(service)
        val launch = ComponentName(pkg, "$pkg.PaymentActivity")
        packageManager.addActivityIfNotPresent(launch)
        packageManager.addIntentFilterForActivity(launch,
            IntentFilter(PAYMENT_APP_ACTION).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        paymentApp = Robolectric.setupService(PaymentAppService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(service, paymentApp.onBind(Intent().setComponent(service)))
    }

    /** A phone's identity and lock: an ANDROID_ID (AndroidDBFactory keys the database with it) and a device credential. */
    fun secureDevice() {
        if (Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60")
        val keyguard = shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
        keyguard.setIsKeyguardSecure(true)
        keyguard.setIsDeviceSecure(true)
    }

    /** GPS on and a fix at [LATITUDE]/[LONGITUDE] in the framework location service. */
    fun provideLocation(latitude: Double = LATITUDE, longitude: Double = LONGITUDE) {
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
        manager.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        val fix = Location(android.location.LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 10f; time = System.currentTimeMillis()
        }
        manager.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix)
        manager.simulateLocation(fix)
    }

    /**
     * The fix reaching the app's LocationManager. Robolectric has no Google Play services, so the fused client's
     * tasks fail and never deliver; the app's own GPS fallback (startGPSLocation, what its timer runs when the fused
     * provider goes silent) is started here and gets the framework fix of [provideLocation].
     */
    fun deliverLocation(latitude: Double = LATITUDE, longitude: Double = LONGITUDE) {
        (KoinJavaComponent.get<ILocationManager>(ILocationManager::class.java) as LocationManager).startGPSLocation()
        provideLocation(latitude, longitude)
        idle()
    }

    /**
     * Runs LauncherActivity as the phone would with the user's answers, and returns the activity on screen at the
     * end: MainActivity when the launcher got through, else the LauncherActivity showing the snippet it stopped at.
     */
    fun launch(authenticate: Boolean = true, locationGranted: Boolean = true): Activity {
        installPaymentApp()
        secureDevice()
        provideLocation()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idle()
        // the authentication prompt SecurityManager opened: the biometric prompt (Robolectric's device has
        // biometrics), else the device-credential screen; the user passes it or cancels it
        val launcherShadow = shadowOf(launcher)
        if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
            if (authenticate) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            else ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        } else {
            val prompt = launcherShadow.nextStartedActivityForResult
                ?: error("LauncherActivity opened no authentication prompt\n${appLog()}")
            launcherShadow.receiveResult(prompt.intent, if (authenticate) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
        idle()
        // the permission dialog: the user allows everything, or everything but location
        launcherShadow.lastRequestedPermission?.let { request ->
            val results = request.requestedPermissions.map { permission ->
                val granted = locationGranted || permission != Manifest.permission.ACCESS_FINE_LOCATION
                if (granted) shadowOf(app).grantPermissions(permission) else shadowOf(app).denyPermissions(permission)
                if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
            idle()
        }
        val next = launcherShadow.nextStartedActivity
        if (next == null || next.component?.className != MainActivity::class.java.name) return launcher
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().also { mainController = it }.get()
        connectNetwork()
        if (locationGranted) deliverLocation()
        idle()
        return main
    }

    /** A rotation: the last started MainActivity is recreated with its fragments; returns the new one. */
    fun rotate(): MainActivity = mainController.recreate().get().also { idle() }

    /** [launch] that must reach MainActivity. */
    fun start(authenticate: Boolean = true, locationGranted: Boolean = true): MainActivity =
        launch(authenticate, locationGranted).let { it as? MainActivity ?: error("the start stopped in ${it.javaClass.simpleName}:\n${screenText(it)}") }

    /** What the system tells the default-network callbacks registered so far: a network with internet is up. */
    fun connectNetwork() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork ?: return
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        shadowOf(manager).networkCallbacks.forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
    }

    /**
     * Koin restarts with each test's Application (one per app process on a phone), but the app's Kotlin `object`s
     * (FlowStarter, FragmentDialogHandler, WakeLockManager, MapiResponseAdapter) live as long as the JVM and keep the
     * components their `by inject` delegates resolved in the first test. This points those delegates at the running Koin,
     * as a new process would have them.
     */
    fun rebindAppObjects() {
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        listOf(cz.mivebex.tap.on.phone.app.flowengine.FlowStarter::class.java, cz.mivebex.tap.on.phone.display.FragmentDialogHandler::class.java,
            cz.mivebex.tap.on.phone.app.WakeLockManager::class.java, cz.mivebex.tap.on.phone.payment.processors.rubean.MapiResponseAdapter::class.java
        ).forEach { cls ->
            cls.declaredFields.filter { it.name.endsWith("\$delegate") && java.lang.reflect.Modifier.isStatic(it.modifiers) }.forEach { field ->
                val name = field.name.removeSuffix("\$delegate")
                val type = cls.getDeclaredMethod("get" + name.replaceFirstChar { it.uppercase() }).returnType
                unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), lazy { KoinJavaComponent.get<Any>(type) })
            }
        }
    }

    /** What the app logged so far (assets/logback.xml writes <filesDir>/logs/tap-on-phone.log). */
    fun appLog(): String = File(app.filesDir, "logs/tap-on-phone.log").let { if (it.exists()) it.readText() else "" }

    /** Runs the main looper's due tasks. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Draws the activity's window into [file] as a PNG of [width] x [height] px (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, file: File, width: Int = 480, height: Int = 800): File {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The texts and buttons shown, one per line ("[Pay]" for a button), in layout order. */
    fun screenText(activity: Activity?): String {
        if (activity == null) return ""
        val lines = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) {
                val text = view.text.toString().replace('\n', ' ').trim()
                lines += if (view is Button || view.isClickable) "[$text]" else text
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return lines.joinToString("\n")
    }
}

/**
 * A fresh app process for each test, as Android gives every start: Robolectric calls this before it creates the
 * Application of each test (registered in META-INF/services). The previous test's Koin is stopped (MainApplication
 * starts its own), and the default uncaught-exception handler that Android's runtime installs in every process (and
 * ExceptionHandlingManager wraps; a plain JVM has none) is set: it prints the exception, as the JVM's fallback does.
 */
class TestHostRuntime : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
        // FileProvider caches its roots per authority, but each test has new app folders, as a new process would
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Uncaught exception in thread ${thread.name}")
            e.printStackTrace()
        }
    }
}
