/*
 * Binds the Constants contract to one fixed configuration: Czech currency, receipt language and
 * location, contact and help links, and reference-number rules. It overrides the members without
 * defaults plus the timeout. The inherited getters for plugin packages, recovery support,
 * geofencing and preference keys still apply.
 */
package cz.mivebex.tap.on.phone

import cz.mivebex.tap.on.phone.display.screens.help.HelpFragment
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.PaymentRecoveryType
import cz.mivebex.tap.on.phone.payment.ReferenceNumber
import cz.mivebex.tap.on.phone.payment.receipt.Enums
import cz.mivebex.tap.on.phone.security.location.LocationUtils

object FlavorSpecificConstants : Constants {

    override val RECEIPT_PRINTER_BUTTON: Boolean = false

    override val APP_CURRENCY: Currency = Currency.CZK

    override val DATE_FORMAT: String = "dd.MM.yyyy"

    override val RECEIPT_LANGUAGE: Enums.ReceiptLanguage = Enums.ReceiptLanguage.CZ

    override val PAYMENT_LAUNCHER_PACKAGE_PROD: String = "cz.csob.phonepos"

    override val CONTACT_PHONE: String = "+420555000111"

    override val CONTACT_EMAIL: String = ""

    override val WEB_PAGE: List<String> = listOf(
        "https://cardpay.example/",
    )

    override val GUIDE_LINK: String = "https://cardpay.example/support/#downloads"

    /**
     * Object properties initialize in declaration order, so this list must stay below GUIDE_LINK
     * and CONTACT_PHONE; placed higher, it would capture nulls.
     */
    override val HELP_LINKS: List<HelpFragment.HelpItem> = listOf(
        HelpFragment.HelpItem(HelpFragment.HelpItemType.LINK, R.string.help_guide, GUIDE_LINK),
        HelpFragment.HelpItem(HelpFragment.HelpItemType.PHONE, R.string.help_call, CONTACT_PHONE),
    )

    /**
     * Being non-empty, this makes the inherited IS_GEOFENCING_ENABLED return true.
     */
    override val LOCATION_SUPPORTED_COUNTRIES: List<LocationUtils.Country> = listOf(LocationUtils.Country.CZ)

    override val REFERENCE_NUMBER_MAX_LENGTH: Int = 20

    /**
     * Allows letters, digits and hyphens, from zero up to 20 characters, which matches
     * REFERENCE_NUMBER_MAX_LENGTH.
     */
    override val REFERENCE_NUMBER_PATTERN: String = "[a-zA-Z0-9-]{0,20}"

    override val REFERENCE_NUMBER_KEYBOARD: ReferenceNumber.ReferenceNumberKeyboard =
        ReferenceNumber.ReferenceNumberKeyboard.ALPHABETICAL

    override var PAYMENT_REQUEST_TIMEOUT: Long = 120_000L

    override val PAYMENT_RECOVERY_TYPE: PaymentRecoveryType = PaymentRecoveryType.SIMPLE
}
