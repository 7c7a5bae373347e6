/*
 * Maps a text value to one of four password levels through findByValue; value() and toString()
 * both return that same text.
 */
package eu.elnerex.mapi.core.api;

public enum PasswordLevel {
    CASHIER("Cashier"),
    MANAGER("Manager"),
    TECHNICIAN("Technician"),
    UNKNOWN("Unknown")
    ;

    private final String value;

    PasswordLevel(String v) {
        value = v;
    }

    /**
     * Exact, case-sensitive match over all constants: "Manager" gives MANAGER, while "manager",
     * null or any unlisted text falls back to UNKNOWN.
     */
    public static PasswordLevel findByValue(String v) {
        PasswordLevel[] levels = values();
        int length = levels.length;

        for(int i = 0; i < length; ++i) {
            PasswordLevel c = levels[i];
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
