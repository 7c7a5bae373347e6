package eu.elnerex.mapi.opi.core.terminal.client;

import java.net.Socket;

/**
 * Makes the unconnected socket the channel 0 client then connects.
 */
public interface SocketFactory {

    Socket createSocket();
}
