package eu.elnerex.mapi.core.util;

import java.util.UUID;

/**
 * Request ids for the terminal.
 */
public final class Id {

    private Id() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
