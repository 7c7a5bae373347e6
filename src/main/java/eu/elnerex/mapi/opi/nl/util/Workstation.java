package eu.elnerex.mapi.opi.nl.util;

/**
 * Workstation id used by OPI NL requests; the same as the SDK-wide default.
 */
public final class Workstation {

    private Workstation() {
    }

    public static String id() {
        return eu.elnerex.mapi.core.Workstation.id();
    }
}
