/*
 * Maps token purpose names to constants, with UNKNOWN as the fallback for unrecognised text.
 */
package eu.elnerex.mapi.core.api.request;

public enum TokenPurpose {
    TRACKING("Tracking"),
    WEB("Web"),
    TRANSACTION("Transaction"),
    UNKNOWN("UNKNOWN"),
    ;

    private String value;

    TokenPurpose(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so null or "tracking" returns UNKNOWN instead of
     * throwing.
     */
    public static TokenPurpose byValue(String value) {
        for (TokenPurpose en : values()) {
            if (en.value.equals(value)) {
                return en;
            }
        }
        return UNKNOWN;
    }
}
