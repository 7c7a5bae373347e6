/*
 * Lists token purposes, each with a display string, and maps a string back to its constant.
 */
package eu.elnerex.mapi.opi.core.token;

@Deprecated
public enum TokenPurpose {
    TRACKING ("Tracking"),
    WEB ("Web"),
    TRANSACTION("Transaction"),
    UNKNOWN("UNKNOWN");

    private String value;

    TokenPurpose(String s) {
        this.value = s;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * Exact, case-sensitive match on the display string; null or no match gives UNKNOWN, so "web"
     * gives UNKNOWN while "Web" gives WEB.
     */
    public static TokenPurpose byValue(final String value) {
        TokenPurpose vReturn = UNKNOWN;

        for (TokenPurpose v: TokenPurpose.values()) {
            if (v.value.equals(value)) {
                vReturn = v;
                break;
            }
        }

        return vReturn;
    }
}
