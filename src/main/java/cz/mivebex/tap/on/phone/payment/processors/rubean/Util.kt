/*
 * Converts a Long amount into the BigDecimal form the MAPI payment library takes, and turns a
 * MAPIError into user-facing text. Both functions read only their arguments and the app's flavor
 * constants, so they can be called in any order. The amount helper applies the flavor currency's
 * decimals as the scale, with an extra factor for HUF. The error helper picks a string resource
 * and resolves it through the given Context.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

import android.content.Context
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.payment.Currency
import eu.elnerex.mapi.core.MAPIError
import java.math.BigDecimal

/**
 * Treats the input as an unscaled value and uses the currency's decimals as the scale, so the
 * result is the input divided by 10 to that power. With decimals of 2, an input of 1234 gives
 * 12.34. For HUF the input is first multiplied by 100. With decimals of 2, an input of 15 becomes
 * unscaled 1500 and yields 15.00, so HUF inputs are taken as whole units rather than minor units.
 */
internal fun processAmountForMapi(input: Long): BigDecimal {
    return if (FlavorSpecificConstants.APP_CURRENCY == Currency.HUF) {
        BigDecimal.valueOf(input * 100, FlavorSpecificConstants.APP_CURRENCY.decimals)
    } else {
        BigDecimal.valueOf(input, FlavorSpecificConstants.APP_CURRENCY.decimals)
    }
}

/**
 * Returns the localized message itself, not a resource id. The when expression selects a string
 * resource for the error, and context.getString resolves it in the Context's current locale. Each
 * listed MAPIError has its own string, so a new case here needs a matching string resource or the
 * R reference will not compile.
 */
internal fun MAPIError.resId(context: Context): String =
    context.getString(when (this) {
        // The first cases cover flow and terminal-connection states reported by the library. Their
        // order does not matter, because each branch matches exactly one enum value.
        MAPIError.FLOW_ALREADY_HAPPENING -> R.string.mapi_flow_already_happening
        MAPIError.TERMINAL_CONNECTION_LOST -> R.string.mapi_terminal_connection_lost
        MAPIError.FAILED_TO_CONNECT_TO_TERMINAL -> R.string.mapi_failed_to_connect_to_terminal
        MAPIError.RESPONSE_TIMEOUT -> R.string.mapi_response_timeout
        MAPIError.AUTH_AND_CAP_FLOW_NOT_SUPPORTED -> R.string.mapi_auth_and_cap_flow_not_supported
        MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL -> R.string.mapi_received_unknown_message_from_terminal
        MAPIError.VOID_SPECIFIC_SALE_NOT_SUPPORTED -> R.string.mapi_void_specific_sale_not_supported
        MAPIError.NOT_A_FLOW_HAPPENING -> R.string.mapi_not_a_flow_happening
        MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING -> R.string.mapi_secondary_flow_already_happening
        MAPIError.NOT_SUPPORTED -> R.string.mapi_not_supported
        MAPIError.VOID_TX_ID_NOT_FOUND -> R.string.mapi_void_tx_id_not_found
        MAPIError.SOCKET_CONNECTION_ISSUE -> R.string.mapi_socket_connection_issue
        MAPIError.TX_ID_NOT_FOUND -> R.string.mapi_tx_id_not_found
        MAPIError.PAYMENT_ID_INVALID -> R.string.mapi_payment_id_invalid
        MAPIError.WORKSTATION_ID_INVALID -> R.string.mapi_workstation_id_invalid
        MAPIError.MERCHANT_REFERENCE_INVALID -> R.string.mapi_merchant_reference_invalid
        // Device-side cases follow, here and in the camera and barcode-scanner branches further
        // down. Their texts concern the phone's own NFC, camera or permissions rather than a
        // terminal.
        MAPIError.NO_NFC_ADAPTER -> R.string.mapi_no_nfc_adapter
        MAPIError.NFC_NOT_ENABLED -> R.string.mapi_nfc_not_enabled
        MAPIError.NFC_FLOW_NOT_SUPPORTED -> R.string.mapi_nfc_flow_not_supported
        MAPIError.UNSUPPORTED -> R.string.mapi_unsupported
        MAPIError.PAYMENT_ADMINISTRATION_ERROR -> R.string.mapi_payment_administration_error
        MAPIError.INITIALISATION_ERROR -> R.string.mapi_initialisation_error
        MAPIError.INITIALISATION_NO_TOKEN_ERROR -> R.string.mapi_initialisation_no_token_error
        MAPIError.VERIFY_MERCHANT_ERROR -> R.string.mapi_verify_merchant_error
        MAPIError.CONTACT_TMS_ERROR -> R.string.mapi_contact_tms_error
        MAPIError.FETCH_TMS_ERROR -> R.string.mapi_fetch_tms_error
        MAPIError.REPEAT_LAST_PAYMENT_FAILED -> R.string.mapi_repeat_last_payment_failed
        MAPIError.WRITE_TERMINAL_CONFIG_FAILED -> R.string.mapi_write_terminal_config_failed
        MAPIError.FIRMWARE_UPDATE_FAILED -> R.string.mapi_firmware_update_failed
        MAPIError.NO_ACTIVE_PAYMENT_ERROR -> R.string.mapi_no_active_payment_error
        MAPIError.RECONCILIATION_WITH_CLOSURE_FAILED -> R.string.mapi_reconciliation_with_closure_failed
        MAPIError.REQUEST_TERMINAL_STATUS_FAILED -> R.string.mapi_request_terminal_status_failed
        MAPIError.ABORT_ERROR -> R.string.mapi_abort_error
        MAPIError.REPRINT_LAST_TICKET_FAILED -> R.string.mapi_reprint_last_ticket_failed
        MAPIError.ONGOING_PAYMENT_ERROR -> R.string.mapi_ongoing_payment_error
        MAPIError.SEND_EMAIL_FAILED -> R.string.mapi_send_email_failed
        MAPIError.TOKEN_ERROR -> R.string.mapi_token_error
        MAPIError.CARD_DETECTION_FAILED -> R.string.mapi_card_detection_failed
        MAPIError.CARD_VALIDATION_FAILED -> R.string.mapi_card_validation_failed
        MAPIError.FINANCIAL_ADVICE_MESSAGES_FAILED -> R.string.mapi_financial_advice_messages_failed
        MAPIError.PRE_AUTHENTICATION_FAILED -> R.string.mapi_pre_authentication_failed
        MAPIError.CONNECTION_ERROR -> R.string.mapi_connection_error
        MAPIError.SEND_PASSWORD_ERROR -> R.string.mapi_send_password_error
        MAPIError.AMOUNT_REQUIRED -> R.string.mapi_amount_required
        MAPIError.SHIFTNUMBER_REQUIRED -> R.string.mapi_shiftnumber_required
        MAPIError.RETRY_REPEAT_LAST_MESSAGE -> R.string.mapi_retry_repeat_last_message
        MAPIError.REQUEST_ID_NOT_EQUAL -> R.string.mapi_request_id_not_equal
        MAPIError.MODULE_DOES_NOT_EXISTS -> R.string.mapi_module_does_not_exists
        MAPIError.BARCODE_SCAN_FAILED -> R.string.mapi_barcode_scan_failed
        MAPIError.BARCODE_SCANNER_INITIALIZATION_FAILED -> R.string.mapi_barcode_scanner_initialization_failed
        MAPIError.CAMERA_INITIALIZATION_FAILED -> R.string.mapi_camera_initialization_failed
        MAPIError.STOPPING_BARCODE_SCANNER_FAILED -> R.string.mapi_stopping_barcode_scanner_failed
        MAPIError.NO_CAMERA_PERMISSION -> R.string.mapi_no_camera_permission
        MAPIError.SET_CAMERA_PREVIEW_FAILED -> R.string.mapi_set_camera_preview_failed
        MAPIError.READ_MIFARE_UID_FAILED -> R.string.mapi_read_mifare_uid_failed
        MAPIError.CARD_READ_FAILED -> R.string.mapi_card_read_failed
        MAPIError.CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED -> R.string.mapi_card_service_response_deserialization_failed
        MAPIError.PRINTING_RECEIPT_NULL_OR_EMPTY -> R.string.mapi_printing_receipt_null_or_empty
        else -> R.string.mapi_payment_error // fall back to the generic payment error
    })
