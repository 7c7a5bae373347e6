/*
 * Sets up app-wide services when the process starts: Koin singletons are registered first, then
 * Logback is reloaded from a bundled asset, then exception handling is bound to the application
 * context. The order in onCreate matters because the Logback setup and the exception binding run
 * only after the Koin graph exists. Any logging done before initLogback uses whatever
 * configuration Logback had by default.
 */
package cz.mivebex.tap.on.phone

import android.app.Application
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.joran.JoranConfigurator
import cz.mivebex.tap.on.phone.app.ExceptionHandlingManager
import cz.mivebex.tap.on.phone.app.IPaymentAppChecker
import cz.mivebex.tap.on.phone.app.IPreferences
import cz.mivebex.tap.on.phone.app.PaymentAppChecker
import cz.mivebex.tap.on.phone.app.Settings
import cz.mivebex.tap.on.phone.app.database.IDatabaseFactory
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.FlowCoordinator
import cz.mivebex.tap.on.phone.app.flowengine.IFlowCoordinator
import cz.mivebex.tap.on.phone.app.location.ILocationManager
import cz.mivebex.tap.on.phone.app.location.LocationManager
import cz.mivebex.tap.on.phone.app.network.INetworkManager
import cz.mivebex.tap.on.phone.app.network.NetworkManager
import cz.mivebex.tap.on.phone.database.AndroidDBFactory
import cz.mivebex.tap.on.phone.database.DatabaseModule
import cz.mivebex.tap.on.phone.display.DisplayModule
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.payment.IPreconditionsManager
import cz.mivebex.tap.on.phone.payment.IRecoveryManager
import cz.mivebex.tap.on.phone.payment.PreconditionsManager
import cz.mivebex.tap.on.phone.payment.RecoveryManager
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessor
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessorConnector
import cz.mivebex.tap.on.phone.payment.processors.rubean.MapiPaymentProcessor
import cz.mivebex.tap.on.phone.payment.processors.rubean.PhonePosStatusManager
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionLayer
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * mpos Application
 *
 */
class MainApplication : Application() {

    companion object {
        /**
         * The getter looks the logger up on each access instead of storing it; SLF4J returns the
         * same named logger each time.
         */
        private val LOGGER: Logger
            get() = LoggerFactory.getLogger(MainApplication::class.java)
    }

    override fun onCreate() {
        super.onCreate()
        // Koin keeps one global context, so startKoin must run only once per process; onCreate
        // runs once per process.
        startModules()
        initLogback()
        initExceptionLogging()
    }

    private fun startModules() {
        startKoin {
            androidContext(this@MainApplication)

            modules(
                module {
                    // Each single is created lazily on first request and then shared for the life
                    // of the Koin application.
                    single<IPreferences> { Settings(androidContext()) }
                    // Declaration order inside the module does not matter, because get resolves
                    // the IDatabaseFactory when DatabaseModule is first built.
                    single<IDatabaseModule> { DatabaseModule(get<IDatabaseFactory>()) }
                    single<IDatabaseFactory> { AndroidDBFactory(androidContext()) }
                    single<INetworkManager> { NetworkManager(androidContext()) }
                    single<ILocationManager> { LocationManager(androidContext()) }
                    single<IPaymentAppChecker> { PaymentAppChecker() }
                    single<IDisplayModule> { DisplayModule() }
                    single<ITransactionLayer> { TransactionLayer() }
                    single<IPaymentProcessor> { MapiPaymentProcessor(androidContext()) }
                    // This is a separate instance from the IPaymentProcessor above, even though
                    // both classes come from the same processor package.
                    single<IPaymentProcessorConnector> { PhonePosStatusManager(androidContext())}
                    single<IFlowCoordinator> { FlowCoordinator() }
                    single<IRecoveryManager> { RecoveryManager() }
                    single<IPreconditionsManager> { PreconditionsManager() }
                }
            )
        }
    }

    private fun initLogback() {
        try {
            val inputStream = assets.open("logback.xml")
            val configurator = JoranConfigurator()
            val context = LoggerFactory.getILoggerFactory() as LoggerContext

            // Stopping the context resets its current appenders and properties, so the XML
            // configuration replaces the defaults rather than adding to them.
            context.stop()
            // This must be set before doConfigure so logback.xml can use ${LOGS}. For example, if
            // filesDir is /data/user/0/cz.mivebex.tap.on.phone/files, LOGS is that path plus /logs.
            context.putProperty("LOGS", File(filesDir.absolutePath, "logs").absolutePath)

            configurator.context = context
            configurator.doConfigure(inputStream)

            LOGGER.debug("Logback init successful.")
        } catch (e: Exception) {
            // A missing asset, malformed XML, or a logger factory that is not a Logback
            // LoggerContext ends up here, and startup carries on.
            LOGGER.error("Logback init failed $e")
        }
    }

    private fun initExceptionLogging() {
        val appContext = applicationContext
        // The application context is passed so that the handler does not hold onto a shorter-lived
        // component.
        ExceptionHandlingManager.bind(appContext)
    }
}
