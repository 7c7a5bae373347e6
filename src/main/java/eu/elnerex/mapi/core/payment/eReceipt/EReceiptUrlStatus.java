/*
 * Maps status code strings to statuses: findByValue does an exact, case-sensitive match against
 * each constant's code and falls back to UNKNOWN.
 */
package eu.elnerex.mapi.core.payment.eReceipt;

public enum EReceiptUrlStatus {

    SUCCESS("0"),
    SERVER_NOT_AVAILABLE("1"),
    REQUEST_TIMEOUT("2"),
    TERMINAL_SOFTWARE_ERROR("999"),
    UNKNOWN("unknown");

    public String value;

    EReceiptUrlStatus(String value) {
        this.value = value;
    }

    public final String value() {
        return value;
    }

    public static EReceiptUrlStatus findByValue(String value) {
        for (EReceiptUrlStatus v : values()) {
            if (v.value().equals(value)) {
                return v;
            }
        }
        // Reached for null or any unmatched code, such as "3"; a null argument just makes equals
        // return false.
        return UNKNOWN;
    }


}
