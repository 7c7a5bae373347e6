package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;

/**
 * Gives the OpiService that talks to a terminal.
 */
public interface OpiServiceFactory {

    /** A new service (and connection) for each call. */
    OpiService forTerminal(ExternalTerminal terminal, SocketFactory socketFactory);

    /** The same service for equal terminals, so that an abort reaches the running payment's connection. */
    OpiService forTerminalCached(ExternalTerminal terminal, SocketFactory socketFactory);
}
