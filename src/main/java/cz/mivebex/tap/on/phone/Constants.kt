/*
 * Declares the per-build configuration contract. Implementers supply currency, reference-number
 * rules, receipt, contact, link and location settings, while default getters fix plugin package
 * names, the payment intent action and shared-preference keys.
 */
package cz.mivebex.tap.on.phone

import cz.mivebex.tap.on.phone.display.screens.help.HelpFragment
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.PaymentRecoveryType
import cz.mivebex.tap.on.phone.payment.ReferenceNumber
import cz.mivebex.tap.on.phone.payment.receipt.Enums
import cz.mivebex.tap.on.phone.security.location.LocationUtils

interface Constants {

    val APP_CURRENCY: Currency
    val REFERENCE_NUMBER_MAX_LENGTH: Int
    /**
     * A regex held as a string; it should agree with REFERENCE_NUMBER_MAX_LENGTH.
     */
    val REFERENCE_NUMBER_PATTERN: String
    val REFERENCE_NUMBER_KEYBOARD: ReferenceNumber.ReferenceNumberKeyboard
    val RECEIPT_PRINTER_BUTTON: Boolean
    val WEB_PAGE: List<String>
    val HELP_LINKS: List<HelpFragment.HelpItem>
    /**
     * An empty list turns off IS_GEOFENCING_ENABLED, whose default getter only checks that this
     * list is non-empty.
     */
    val LOCATION_SUPPORTED_COUNTRIES: List<LocationUtils.Country>
    val DATE_FORMAT: String

    val RECEIPT_LANGUAGE: Enums.ReceiptLanguage

    val CONTACT_PHONE: String
    val CONTACT_EMAIL: String

    // must be overridden by every flavor that uses it
    var PAYMENT_REQUEST_TIMEOUT: Long
        get() = TODO()
        set(value) = TODO()

    //region plugin communication constants
    val PAYMENT_LAUNCHER_PACKAGE_INTENT_ACTION: String
        get() = "eu.ccv.payment.action.SHOW_PAYMENT"
    /**
     * Has no default, unlike the intent action, debug package and printing plugin package around
     * it, so every implementer must supply it.
     */
    val PAYMENT_LAUNCHER_PACKAGE_PROD: String
    val PAYMENT_LAUNCHER_PACKAGE_DEBUG: String
        get() = "com.rubean.phonepos.qa"
    val DATECS_PLUGIN_PACKAGE: String
        get() = "com.datecs.services.printing"
    //endregion

    // geofencing
    val IS_GEOFENCING_ENABLED: Boolean
        get() = LOCATION_SUPPORTED_COUNTRIES.isNotEmpty()

    /**
     * Defaults to true; implementers may override it.
     */
    val PAYMENT_RECOVERY_SUPPORT: Boolean
        get() = true
    val PAYMENT_RECOVERY_TYPE: PaymentRecoveryType

    // shared prefs
    val SHARED_PREFS_FILE: String
        get() = "cz.mivebex.tap.on.phone.sharedPreferences"
    /**
     * This is the key name of a shared-preference entry, not the stored value.
     */
    val USE_INVOICE_ID: String
        get() = "useInvoiceID"
    val OPEN_DRAWER_ON_START_SHARED_PREFS_TAG: String
        get() = "openNavDrawerOnStart"

    // shared external links
    val GUIDE_LINK: String
}
