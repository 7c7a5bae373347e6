package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.util.OpiLengthCoder;

import java.util.concurrent.ExecutorService;

/**
 * Builds the connection for one flow from the terminal's socket mode: DUAL_SOCKET gets channel 0
 * plus a channel 1 server socket, anything else (SINGLE_SOCKET or unset) one outbound socket. A new
 * manager is returned on every call, because a manager is closed when its flow ends.
 */
public class ConnectionManager {

    public ConnectionManager() {
    }

    public OpiConnectionManager getConnectionManager(ErrorDelegate delegate, ExternalTerminal terminal,
            ExecutorService executorService, OpiDialect dialect) {
        if (terminal.socketMode() == ExternalTerminal.SocketMode.DUAL_SOCKET) {
            return new DualSocketTerminal(delegate, terminal, executorService);
        }
        return new SingleSocketTerminal(delegate, terminal, executorService, new OpiLengthCoder());
    }
}
