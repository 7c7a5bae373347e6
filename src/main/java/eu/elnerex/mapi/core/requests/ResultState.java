package eu.elnerex.mapi.core.requests;

/**
 * Overall result of a terminal request. toString() is the wire text (OverallResult).
 */
public enum ResultState {
    SUCCESS("Success"),
    FAILURE("Failure"),
    ABORTED("Aborted"),
    BUSY("Busy"),
    COMMUNICATION_ERROR("CommunicationError"),
    DEVICE_UNAVAILABLE("DeviceUnavailable"),
    TIMED_OUT("TimedOut"),
    UNKNOWN("Unknown");

    private final String value;

    ResultState(String value) {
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

    /**
     * Reads a wire text or a constant name, ignoring case and surrounding blanks; null or an unknown
     * text gives UNKNOWN.
     */
    public static ResultState from(String text) {
        if (text == null) {
            return UNKNOWN;
        }
        String trimmed = text.trim();
        for (ResultState state : values()) {
            if (state.value.equalsIgnoreCase(trimmed) || state.name().equalsIgnoreCase(trimmed)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
