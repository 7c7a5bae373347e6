/*
 * Answers each precondition check by asking an injected location, network, processor-connector or
 * payment-app-checker service, logging an info line for the outcome and returning it as a Boolean.
 * The collaborators are Koin lazy delegates, so each one is resolved on first access, and a
 * missing binding shows up only when the check that needs it first runs. The four checks share no
 * state, so they can be called in any order or repeatedly.
 */
package cz.mivebex.tap.on.phone.payment

import cz.mivebex.tap.on.phone.app.IPaymentAppChecker
import cz.mivebex.tap.on.phone.app.location.ILocationManager
import cz.mivebex.tap.on.phone.app.network.INetworkManager
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessorConnector
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class PreconditionsManager : IPreconditionsManager {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PreconditionsManager::class.java)
    }

    private val locationManager: ILocationManager by inject(ILocationManager::class.java)
    private val networkManager: INetworkManager by inject(INetworkManager::class.java)
    private val processorConnector: IPaymentProcessorConnector by inject(IPaymentProcessorConnector::class.java)
    private val paymentAppChecker: IPaymentAppChecker by inject(IPaymentAppChecker::class.java)

    override fun isConnection(): Boolean =
        if (!networkManager.isConnection()) {
            LOGGER.info("Network is not connected")
            false
        } else {
            LOGGER.info("Network check OK")
            true
        }

    /**
     * The log text speaks of permission, but the result is exactly what locationManager.isLocation
     * reports.
     */
    override fun isLocation(): Boolean =
        if (!locationManager.isLocation()) {
            LOGGER.info("Location permission is not granted")
            false
        } else {
            LOGGER.info("Location check OK")
            true
        }

    override fun isPaymentProcessorInstalled(): Boolean =
        if (!paymentAppChecker.isInstalled()) {
            LOGGER.info("Payment processor app is not installed")
            false
        } else {
            LOGGER.info("Payment processor app installed check OK")
            true
        }

    override fun isPaymentProcessorReady(): Boolean
        {
            // The ready result carries a nullable result flag and an error; the error is logged
            // only when the processor is not ready.
            val result = processorConnector.isReady()
            // The flag must be non-null here, because the !! turns a null into a
            // NullPointerException rather than a false.
            if (!result.result!!) {
                LOGGER.info("Payment processor is not ready (${result.error})")
                return false
            } else {
                LOGGER.info("Payment processor check OK")
                return true
            }
        }
}
