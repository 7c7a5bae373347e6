/*
 * Yes/no checks for network, location, payment app install and processor readiness.
 */
package cz.mivebex.tap.on.phone.payment

interface IPreconditionsManager {
    fun isConnection(): Boolean
    fun isLocation(): Boolean
    fun isPaymentProcessorInstalled(): Boolean
    fun isPaymentProcessorReady(): Boolean
}
