/*
 * Tracks the readiness of an external payment terminal service by binding to it and exchanging
 * Messenger messages with it. connect binds and, once the binder arrives, registers a client and
 * then asks for the status. isReady sends a status request and blocks until the reply comes back.
 * Every reply goes through ServiceReceiverHandler, which passes the mapped TerminalState to
 * whichever callback the most recent start, stop or getStatus call stored in onRequestResult. The
 * service, isServiceConnected and onRequestResult fields are shared by the binding callbacks, the
 * requests and the reply handler.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessorConnector
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

class PhonePosStatusManager(
    val context: Context
) : IPaymentProcessorConnector {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PhonePosStatusManager::class.java.simpleName)
        /**
         * Class name of the remote service; getFacadeServiceIntent pairs it with a package name to
         * build an explicit component.
         */
        const val PHONEPOS_SERVICE = "com.rubean.sandbox.phonepos.services.HiddenAppFacadeService"
    }

    /**
     * Null until onServiceConnected delivers a binder; send skips delivery while it is null.
     */
    private var service: Messenger? = null
    private var isServiceConnected = false

    /**
     * Set as replyTo on every outgoing message, so the remote side's answers arrive at
     * ServiceReceiverHandler.
     */
    private val serviceMessageReceiver =
        Messenger(ServiceReceiverHandler())
    /**
     * Holds a single pending callback; each request overwrites it, so a reply always goes to the
     * latest request's callback. It stays set until another request replaces it, or until isReady
     * resets it.
     */
    internal var onRequestResult: (TerminalState) -> Unit = {}

    /**
     * Status codes that the remote service sends back in Message.arg1. COMMUNICATION_ERROR (-1) is
     * used locally for failed sends and unknown codes.
     */
    enum class TerminalState(
        val value: Int,
        val message: String
    ) {
        COMMUNICATION_ERROR(-1, "Communication error"),
        STATUS_TERMINAL_OPERATIONAL(0, "Terminal operational"),
        STATUS_PERSONALIZATION_NOT_DONE_YET(1, "Personalization not done yet"),
        STATUS_TERMINAL_NOT_OPERATIONAL(2, "Terminal not operational"),
        STATUS_TERMINAL_STARTING(3, "Terminal starting"),
        STATUS_PERSONALIZATION_FAILED(100, "Personalization failed"),
        STATUS_THREAT_DETECTION_TRIGGERED(101, "Threat detection triggered"),
        STATUS_WBC_KEYS_EXPIRED(102, "WBC keys expired"),
        STATUS_EMAIL_VERIFICATION_TIMEOUT_SERVER(103, "Email verification timeout server"),
        STATUS_GENERAL_ERROR(255, "General error");

        companion object {
            /**
             * Linear scan over the constants. For example, 101 gives
             * STATUS_THREAT_DETECTION_TRIGGERED, while a code with no entry, such as 4, gives
             * null.
             */
            fun fromInt(value: Int): TerminalState? {
                for (state in values()) {
                    if (state.value == value) {
                        return state
                    }
                }
                return null
            }
        }
    }

    /**
     * Message `what` codes sent to the remote service.
     */
    internal enum class OPICodes(
        val code: Int
    ) {
        MSG_REGISTER_CLIENT(1),
        MSG_UNREGISTER_CLIENT(2),
        MSG_GET_STATUS(3);
    }

    /**
     * Reports through onResult more than once over the life of a binding: first when binding fails
     * or succeeds, and again on later disconnect, binding-death or null-binding events.
     */
    override fun connect(onResult: (IPaymentProcessorConnector.ConnectorResult<Boolean>) -> Unit) {
        if (!isServiceConnected) {
            try {
                val facadeServiceIntent: Intent = getFacadeServiceIntent()
                // A new connection object is created on each unconnected call, replacing the
                // previous one that disconnect would unbind.
                serviceConnection = object : ServiceConnection {
                    override fun onServiceConnected(component: ComponentName, service: IBinder) {
                        setConnectedService(Messenger(service))
                        LOGGER.debug("Service connection: connected")
                        // onResult reports SERVICE_CONNECTED with true for whatever TerminalState
                        // the first status reply carries; the terminal state itself is not checked
                        // here.
                        start {
                            onResult(
                                IPaymentProcessorConnector.ConnectorResult(
                                    result = true,
                                    state = IPaymentProcessorConnector.ConnectorState.SERVICE_CONNECTED,
                                )
                            )
                        }
                    }

                    override fun onServiceDisconnected(component: ComponentName) {
                        setConnectedService(null)
                        LOGGER.debug("Service connection: disconnected")
                        onResult(
                            IPaymentProcessorConnector.ConnectorResult(
                                result = false,
                                state = IPaymentProcessorConnector.ConnectorState.SERVICE_DISCONNECTED,
                            )
                        )
                    }

                    // This callback unbinds itself, unlike onServiceDisconnected, where the
                    // framework may still reconnect the same binding.
                    override fun onBindingDied(component: ComponentName) {
                        setConnectedService(null)
                        LOGGER.debug("Service connection: binding died for ${component.className}")
                        context.unbindService(this)
                        onResult(
                            IPaymentProcessorConnector.ConnectorResult(
                                result = false,
                                state = IPaymentProcessorConnector.ConnectorState.SERVICE_DISCONNECTED,
                            )
                        )
                    }

                    // Fires when the service returns a null binder, so no Messenger can be built.
                    override fun onNullBinding(component: ComponentName) {
                        setConnectedService(null)
                        LOGGER.debug("Service connection: null binding for ${component.className}")
                        onResult(
                            IPaymentProcessorConnector.ConnectorResult(
                                result = false,
                                state = IPaymentProcessorConnector.ConnectorState.SERVICE_DISCONNECTED,
                            )
                        )
                    }
                }
                // bindService returning false means the framework will send no connection
                // callbacks, so failure is reported right away.
                if (context.bindService(facadeServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    LOGGER.debug("Service connection: binding successful for ${facadeServiceIntent.component}")
                } else {
                    LOGGER.debug("Service connection: unable to bind service ${facadeServiceIntent.component}")
                    onResult(
                        IPaymentProcessorConnector.ConnectorResult(
                            result = false,
                            state = IPaymentProcessorConnector.ConnectorState.SERVICE_BINDING_FAILED,
                        )
                    )
                }
            } catch (exception: Exception) {
                LOGGER.debug("Service connection: connection attempt failed (${exception.message})")
                onResult(
                    IPaymentProcessorConnector.ConnectorResult(
                        result = false,
                        state = IPaymentProcessorConnector.ConnectorState.SERVICE_CONNECTION_FAILED,
                        error = exception.message
                    )
                )
            }
        } else {
            LOGGER.debug("Service connection: service is already connected")
            onResult(
                IPaymentProcessorConnector.ConnectorResult(
                    result = true,
                    state = IPaymentProcessorConnector.ConnectorState.SERVICE_CONNECTED,
                )
            )
        }
    }

    /**
     * stop installs a no-op callback before the unregister message goes out, so any reply to it is
     * ignored. Unbinding happens right after sending and does not wait for that reply.
     */
    override fun disconnect() {
        if (isServiceConnected) {
            stop {}
            context.unbindService(serviceConnection)
            isServiceConnected = false
            LOGGER.debug("Service connection: disconnected successfully")
        } else {
            LOGGER.debug("Service connection: already disconnected")
        }
    }

    override fun isConnected(): Boolean {
        return isServiceConnected
    }

    /**
     * Sends a fresh status request each time and returns only a TERMINAL_OPERATIONAL reply as
     * ready.
     */
    override fun isReady(): IPaymentProcessorConnector.ConnectorResult<Boolean> {
        return if (isServiceConnected) {
            // Blocks the calling thread until the reply handler or a failed send invokes the
            // callback.
            val state = runBlocking {
                suspendCoroutine<TerminalState> { continuation ->
                    getStatus { terminalState ->
                        onRequestResult = {}
                        // The callback was cleared just before this line, so a later stray reply
                        // cannot resume the same continuation twice.
                        continuation.resume(terminalState)
                    }
                }
            }
            if (state == TerminalState.STATUS_TERMINAL_OPERATIONAL) {
                LOGGER.debug("Service state: terminal is ready (${state.name})")
                IPaymentProcessorConnector.ConnectorResult(
                    result = true,
                )
            } else {
                // For example, state STATUS_TERMINAL_NOT_OPERATIONAL gives the error "Terminal not
                // operational (error id: 2)".
                LOGGER.debug("Service state: terminal is not ready (${state.name})")
                IPaymentProcessorConnector.ConnectorResult(
                    result = false,
                    state = IPaymentProcessorConnector.ConnectorState.SERVICE_ERROR,
                    error = "${state.message} (error id: ${state.value})",
                )
            }
        } else {
            LOGGER.debug("Service state: service is not connected")
            IPaymentProcessorConnector.ConnectorResult(
                result = false,
                state = IPaymentProcessorConnector.ConnectorState.SERVICE_DISCONNECTED,
                error = IPaymentProcessorConnector.ConnectorState.SERVICE_DISCONNECTED.name
            )
        }
    }

    /**
     * Registers this client first, so the later status request comes from a registered client.
     */
    private fun start(onRequestResult: (TerminalState) -> Unit) {
        this@PhonePosStatusManager.onRequestResult = onRequestResult
        LOGGER.debug("Service send request: initializing start request")
        send(OPICodes.MSG_REGISTER_CLIENT)
        // The status request is sent from an IO coroutine after 1000 ms, so start returns
        // immediately after registration.
        CoroutineScope(Dispatchers.IO).launch {
            // Wait briefly after registering before requesting the status
            delay(1000)
            send(OPICodes.MSG_GET_STATUS)
        }
    }

    private fun stop(onRequestResult: (TerminalState) -> Unit) {
        this@PhonePosStatusManager.onRequestResult = onRequestResult
        LOGGER.debug("Service send request: initializing stop request")
        send(OPICodes.MSG_UNREGISTER_CLIENT)
    }

    /**
     * Sends only the status request, without registering again; it relies on the registration made
     * during connect.
     */
    private fun getStatus(onRequestResult: (TerminalState) -> Unit) {
        this@PhonePosStatusManager.onRequestResult = onRequestResult
        LOGGER.debug("Service send request: initializing status request")
        send(OPICodes.MSG_GET_STATUS)
    }

    /**
     * Message.obtain takes a pooled Message with `what` set to the code and no target Handler.
     */
    private fun send(pOPICode: OPICodes) {
        val message = Message.obtain(null, pOPICode.code)
        try {
            LOGGER.debug("Service send request: sending OPICode ${pOPICode.name}")
            message.replyTo = serviceMessageReceiver
            // When no service is connected, nothing is sent and no callback fires.
            service?.send(message)
        } catch (e: RemoteException) {
            LOGGER.error("Exception when sending OPICode ${pOPICode.name}: ${e.localizedMessage}.")
            // Only a RemoteException reports COMMUNICATION_ERROR to the current callback; other
            // exceptions propagate to the caller.
            onRequestResult.invoke(TerminalState.COMMUNICATION_ERROR)
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * replies run on that thread.
     */
    inner class ServiceReceiverHandler : Handler() {
        override fun handleMessage(msg: Message) {
            LOGGER.debug("Service receiver handler: $msg")
            // Only arg1 is read; the message's `what` is not checked, so any reply is treated as a
            // status.
            val state = TerminalState.fromInt(msg.arg1)
            if (state != null) {
                LOGGER.debug("Service receiver handler: received state ${state.name}")
                onRequestResult.invoke(state)
            } else {
                LOGGER.debug("Service receiver handler: received null state")
                onRequestResult.invoke(TerminalState.COMMUNICATION_ERROR)
            }
        }
    }

    /**
     * The package comes from a constant named for the production flavor, and the class comes from
     * PHONEPOS_SERVICE.
     */
    private fun getFacadeServiceIntent(): Intent {
        val packageName = FlavorSpecificConstants.PAYMENT_LAUNCHER_PACKAGE_PROD
        val intent = Intent()
        intent.component = ComponentName(packageName, PHONEPOS_SERVICE)
        return intent
    }

    /**
     * Assigned in connect before bindService. isServiceConnected can only become true after that
     * assignment, so disconnect never reads it uninitialised.
     */
    private lateinit var serviceConnection: ServiceConnection
    /**
     * Keeps the connected flag in step with the Messenger: non-null means connected, and null
     * means disconnected.
     */
    private fun setConnectedService(service: Messenger?) {
        this@PhonePosStatusManager.service = service
        this@PhonePosStatusManager.isServiceConnected = service != null
    }
}
