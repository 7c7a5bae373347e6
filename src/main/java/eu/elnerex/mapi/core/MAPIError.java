/*
 * Lists the error codes the SDK reports, each paired with a fixed description set through the
 * constructor. The shown services use UNSUPPORTED.description() as the exception message when a
 * terminal type has no matching service.
 */
package eu.elnerex.mapi.core;

/**
 * Every error the SDK reports. description() is a short English text for logs and exceptions; toString() stays the constant name.
 */
public enum MAPIError {
    /**
     * Each description is the constant name with underscores turned into spaces and every letter
     * lower case except the first. For example, ABORT_ERROR gives "Abort error".
     */
    ABORT_ERROR("Abort error"),
    AMOUNT_REQUIRED("Amount required"),
    AUTH_AND_CAP_FLOW_NOT_SUPPORTED("Auth and cap flow not supported"),
    BARCODE_SCAN_FAILED("Barcode scan failed"),
    BARCODE_SCANNER_INITIALIZATION_FAILED("Barcode scanner initialization failed"),
    CAMERA_INITIALIZATION_FAILED("Camera initialization failed"),
    CARD_DETECTION_FAILED("Card detection failed"),
    CARD_READ_FAILED("Card read failed"),
    CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED("Card service response deserialization failed"),
    CARD_VALIDATION_FAILED("Card validation failed"),
    CONNECTION_ERROR("Connection error"),
    CONTACT_TMS_ERROR("Contact tms error"),
    FAILED_TO_CONNECT_TO_TERMINAL("Failed to connect to terminal"),
    FETCH_TMS_ERROR("Fetch tms error"),
    FINANCIAL_ADVICE_MESSAGES_FAILED("Financial advice messages failed"),
    FIRMWARE_UPDATE_FAILED("Firmware update failed"),
    FLOW_ALREADY_HAPPENING("Flow already happening"),
    GETTING_MENU_FAILED("Getting menu failed"),
    INITIALISATION_ERROR("Initialisation error"),
    INITIALISATION_NO_TOKEN_ERROR("Initialisation no token error"),
    MERCHANT_REFERENCE_INVALID("Merchant reference invalid"),
    /**
     * The description keeps the wording of the constant name as it stands.
     */
    MODULE_DOES_NOT_EXISTS("Module does not exists"),
    NFC_FLOW_NOT_SUPPORTED("Nfc flow not supported"),
    NFC_NOT_ENABLED("Nfc not enabled"),
    NO_ACTIVE_PAYMENT_ERROR("No active payment error"),
    NO_CAMERA_PERMISSION("No camera permission"),
    NO_NFC_ADAPTER("No nfc adapter"),
    NOT_A_FLOW_HAPPENING("Not a flow happening"),
    NOT_SUPPORTED("Not supported"),
    ONGOING_PAYMENT_ERROR("Ongoing payment error"),
    OPENING_SERVICE_MENU_FAILED("Opening service menu failed"),
    PAYMENT_ADMINISTRATION_ERROR("Payment administration error"),
    PAYMENT_ERROR("Payment error"),
    PAYMENT_ID_INVALID("Payment id invalid"),
    PRE_AUTHENTICATION_FAILED("Pre authentication failed"),
    PRINTING_RECEIPT_NULL_OR_EMPTY("Printing receipt null or empty"),
    READ_MIFARE_UID_FAILED("Read mifare uid failed"),
    RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL("Received unknown message from terminal"),
    RECONCILIATION_WITH_CLOSURE_FAILED("Reconciliation with closure failed"),
    REPEAT_LAST_PAYMENT_FAILED("Repeat last payment failed"),
    REPRINT_LAST_TICKET_FAILED("Reprint last ticket failed"),
    REQUEST_ID_NOT_EQUAL("Request id not equal"),
    REQUEST_TERMINAL_STATUS_FAILED("Request terminal status failed"),
    RESPONSE_TIMEOUT("Response timeout"),
    RETRY_REPEAT_LAST_MESSAGE("Retry repeat last message"),
    SECONDARY_FLOW_ALREADY_HAPPENING("Secondary flow already happening"),
    SEND_EMAIL_FAILED("Send email failed"),
    SEND_PASSWORD_ERROR("Send password error"),
    SET_CAMERA_PREVIEW_FAILED("Set camera preview failed"),
    SHIFTNUMBER_REQUIRED("Shiftnumber required"),
    SOCKET_CONNECTION_ISSUE("Socket connection issue"),
    STOPPING_BARCODE_SCANNER_FAILED("Stopping barcode scanner failed"),
    TERMINAL_CONNECTION_LOST("Terminal connection lost"),
    TOKEN_ERROR("Token error"),
    TX_ID_NOT_FOUND("Tx id not found"),
    /**
     * TerminalService uses this constant's description for terminal types it cannot route.
     */
    UNSUPPORTED("Unsupported"),
    VERIFY_MERCHANT_ERROR("Verify merchant error"),
    VOID_SPECIFIC_SALE_NOT_SUPPORTED("Void specific sale not supported"),
    VOID_TX_ID_NOT_FOUND("Void tx id not found"),
    WORKSTATION_ID_INVALID("Workstation id invalid"),
    /**
     * ordinal() and compareTo follow declaration order, so inserting a constant before this one
     * changes the ordinal of every later constant.
     */
    WRITE_TERMINAL_CONFIG_FAILED("Write terminal config failed");

    /**
     * Set once per constant and final, so a description cannot change at runtime.
     */
    private final String description;

    MAPIError(String description) {
        this.description = description;
    }

    /**
     * Returns the stored text. toString() is not overridden and still gives the constant name.
     */
    public String description() {
        return description;
    }
}
