/*
 * Converts terminal action strings to constants by exact match, with UNKNOWN as the fallback for
 * unrecognised input. value() returns the string form again, so the conversion works in both
 * directions.
 */
package eu.elnerex.mapi.core.api.response.result;

public enum TerminalAction {
    OK("Ok"),
    DEACTIVATED("Deactivated"),
    DAY_CLOSED("DayClosed"),
    NO_CHANGE("NoChange"),
    INITIALIZING("Initializing"),
    TMS_SESSION("TmsSession"),
    HOST_SESSION("HostSession"),
    LOCAL_MENU("LocalMenu"),
    TAMPER("Tamper"),
    NOT_ENOUGH_MEMORY("NotEnoughMemory"),
    HARDWARE_PROBLEM("HardwareProblem"),
    REPRINT_TICKET("ReprintTicket"),
    OTHER("Other"),
    UNKNOWN("Unknown");

    private String value;

    private TerminalAction(String value) {
        this.value = value;
    }

    public final String value() {
        return this.value;
    }

    /**
     * Scans all fourteen constants in order. Null never matches, because each value is non-null.
     * "ok" returns UNKNOWN, since case must match. "Other" maps to OTHER, not to UNKNOWN.
     */
    public static TerminalAction findByValue(String value) {
        for(TerminalAction entry: TerminalAction.values()) {
            if (entry.value().equals(value)) {
                return entry;
            }
        }
        return UNKNOWN;
    }
}
