package eu.elnerex.mapi.core;

/**
 * OPI request types. value() and toString() give the wire text; the constant names are also looked up by name (TerminalOperationType).
 */
public enum RequestType {
    ABORT_REQUEST("AbortRequest"),
    ADMINISTRATION("Administration"),
    AUTHORISATION_BY_VOICE("AuthorisationByVoice"),
    CARD_DETECTION("CardDetection"),
    CARD_EXTENDED_PREAUTHORIZATION("CardExtendedPreAuthorisation"),
    CARD_PAYMENT("CardPayment"),
    CARD_PREAUTHORIZATION("CardPreAuthorisation"),
    CARD_READ("CardRead"),
    CARD_VALIDATION("CardValidation"),
    CHECK_PASSWORD("CheckPassword"),
    DISPENSER("Dispenser"),
    ELME_VERSION_INFO("ElmeVersionInfo"),
    EXTENDED_FINANCIAL_ADVICE("CardExtendedFinancialAdvice"),
    FACTORY_RESET("FactoryReset"),
    FINANCIAL_ADVICE("CardFinancialAdvice"),
    GIFT_CARD_ACTIVATION("GiftCardActivation"),
    GIFT_CARD_BALANCE("GiftCardBalance"),
    INITIALISATION("Initialisation"),
    INPUT("Input"),
    MENU("Menu"),
    ONLINE_AGENT("OnlineAgent"),
    OUTPUT("Output"),
    PARTIAL_RECONCILIATION_WITH_CLOSURE("PartialReconciliationWithClosure"),
    PAYMENT_REFUND("PaymentRefund"),
    PAYMENT_REVERSAL("PaymentReversal"),
    RECONCILIATION("Reconciliation"),
    RECONCILIATION_WITH_CLOSURE("ReconciliationWithClosure"),
    REPEAT_LAST_MESSAGE("RepeatLastMessage"),
    SERVICE_MENU("ServiceMenu"),
    STATUS("Status"),
    STATUS_QUERY("StatusQuery"),
    TICKET_REPRINT("TicketReprint"),
    TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE("TicketReprintReconciliationWithClosure");

    private final String value;

    RequestType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The wire text, which the XML transforms write and read back. */
    @Override
    public String toString() {
        return value;
    }

    /** The constant whose wire text equals the given one, or null. */
    public static RequestType findByValue(String value) {
        for (RequestType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
