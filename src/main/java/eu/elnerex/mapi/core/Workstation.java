package eu.elnerex.mapi.core;

/**
 * The OPI WorkStationID sent with every request.
 */
public final class Workstation {

    private static final String DEFAULT_ID = "POS";

    private Workstation() {
    }

    public static String id() {
        return DEFAULT_ID;
    }

    /**
     * The given id, or the default one when it is null or empty.
     */
    public static String id(String given) {
        return given == null || given.isEmpty() ? id() : given;
    }
}
