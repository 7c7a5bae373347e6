/*
 * Maps a text value to one of three password-check results through findByValue, and hands the same
 * text back from value() and toString().
 */
package eu.elnerex.mapi.core.api;

public enum PasswordCheck {
    VALID("Valid"),
    INVALID("Invalid"),
    UNKNOWN("Unknown")
    ;

    private final String value;

    PasswordCheck(String v) {
        value = v;
    }

    /**
     * Compares each constant's text with equals, case-sensitively; "Valid" gives VALID, while
     * "valid" or null match nothing and fall back to UNKNOWN.
     */
    public static PasswordCheck findByValue(String v) {
        PasswordCheck[] checks = values();
        int length = checks.length;

        for(int i = 0; i < length; ++i) {
            PasswordCheck c = checks[i];
            if (c.value().equals(v)) {
                return c;
            }
        }

        return UNKNOWN;
    }

    public final String value() {
        return this.value;
    }

    public final String toString() {
        return this.value;
    }
}
