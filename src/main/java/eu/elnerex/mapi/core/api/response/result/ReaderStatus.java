/*
 * Maps reader status descriptions to constants, with UNKNOWN as the fallback.
 */
package eu.elnerex.mapi.core.api.response.result;

public enum ReaderStatus {
    ENABLED("Enabled"),
    DISABLED("Disabled"),
    UNKNOWN("Unknown");

    private String description;

    ReaderStatus(String description) {
        this.description = description;
    }

    public final String description() {
        return this.description;
    }

    /**
     * The match is exact and case-sensitive. Null or unmatched text yields UNKNOWN, and the input
     * "Unknown" also reaches UNKNOWN by a direct match.
     */
    public static ReaderStatus findByValue(String description) {
        for(ReaderStatus state: ReaderStatus.values()) {
            if (state.description().equals(description)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
