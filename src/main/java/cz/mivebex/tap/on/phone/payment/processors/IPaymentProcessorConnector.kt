package cz.mivebex.tap.on.phone.payment.processors

import androidx.annotation.StringRes
import cz.mivebex.tap.on.phone.R

/**
 * Payment processor connector interface
 */
interface IPaymentProcessorConnector {

    /**
     * Payment processor connector's current state
     */
    enum class ConnectorState(@StringRes internal val resMessage: Int) {
        // Use when error during binding to payment service process occurs
        SERVICE_BINDING_FAILED (R.string.payment_processor_connector_service_binding_failed),

        // Use when payment service process is bound to the device OS
        SERVICE_CONNECTED (R.string.payment_processor_connector_service_connected),

        // Use when payment service process is not connected
        SERVICE_CONNECTION_FAILED (R.string.payment_processor_connector_service_connection_failed),

        // Use when payment service process is disconnected from the device OS
        SERVICE_DISCONNECTED (R.string.payment_processor_connector_service_disconnected),

        // Use when unspecified error during binding to payment service process occurs
        SERVICE_ERROR (R.string.payment_processor_connector_service_error),
    }

    /**
     * Connector result holder
     * @param result Result data
     * @param state Connector current state
     * @param error Error description
     */
    data class ConnectorResult<T>(
        val result : T,
        val state: ConnectorState? = null,
        val error: String? = null
    )

    /**
     * Payment processor connector connect method
     * @param onResult Result callback
     */
    fun connect(onResult: (ConnectorResult<Boolean>) -> Unit)

    /**
     * Payment processor connector disconnect method
     */
    fun disconnect()

    /**
     * Payment processor connector connected status
     * @return True if connected or false in case of not connected or connection errors
     */
    fun isConnected(): Boolean

    /**
     * Payment processor connector ready status
     * @return True if ready or false in case of not ready
     */
    fun isReady(): ConnectorResult<Boolean>
}
