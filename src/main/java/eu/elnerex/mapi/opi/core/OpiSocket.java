package eu.elnerex.mapi.opi.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * One OPI socket channel to or from the terminal.
 */
public interface OpiSocket extends Closeable {

    void connect() throws IOException;

    void startListeningForMessages();

    void write(byte[] data) throws IOException;

    @Override
    void close();
}
