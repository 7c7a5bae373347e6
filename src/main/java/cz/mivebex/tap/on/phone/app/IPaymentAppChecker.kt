package cz.mivebex.tap.on.phone.app

/**
 * Checks if Payment application, that handles transaction sessions,
 * is installed on the device.
 */
interface IPaymentAppChecker {

    /**
     * True when the payment application's package is present on this device.
     */
    fun isInstalled(): Boolean
}
