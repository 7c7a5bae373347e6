/*
 * Converts terminal state strings to constants, with UNKNOWN as the fallback, and prints each
 * constant as its string value.
 */
package eu.elnerex.mapi.core.api.response.result;

public enum TerminalState {
    IDLE("Idle"),
    REPRINT_TICKET("ReprintTicket"),
    LOGGED_OUT("LoggedOut"),
    BUSY("Busy"),
    INOPERABLE("Inoperable"),
    /**
     * READY and LOCKED have lowercase values, so findByValue accepts "ready" and "locked" but
     * returns UNKNOWN for "Ready".
     */
    READY("ready"),
    LOCKED("locked"),
    UNKNOWN("Unknown");

    private String value;

    TerminalState(String value) {
        this.value = value;
    }

    public final String value() {
        return this.value;
    }

    public static TerminalState findByValue(String value) {
        for(TerminalState state: TerminalState.values()) {
            if (state.value().equals(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }

    /**
     * String concatenation therefore shows "LoggedOut" rather than LOGGED_OUT. name() still
     * returns the constant name.
     */
    @Override
    public final String toString() {
        return this.value;
    }
}
