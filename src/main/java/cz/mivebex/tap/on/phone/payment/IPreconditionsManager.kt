package cz.mivebex.tap.on.phone.payment

/**
 * Read-only flags; PreconditionsManager recomputes and logs each on every read.
 */
interface IPreconditionsManager {
    val isConnection: Boolean
    val isLocation: Boolean
    val isPaymentProcessorInstalled: Boolean
    val isPaymentProcessorReady: Boolean
}
