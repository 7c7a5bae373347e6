package eu.elnerex.mapi.opi.nl.util;

import java.io.InputStream;

/**
 * Frames OPI messages on a socket. Failures are unchecked, because callers decode inside lambdas.
 */
public interface Coder {

    byte[] encodeMessage(byte[] payload);

    /**
     * Reads one whole frame; an end of stream or read error throws.
     */
    byte[] decodeMessage(InputStream inputStream);
}
