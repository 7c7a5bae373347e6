/*
 * A connection manager that talks to a terminal over one OutboundOpiSocket. It can also reuse a
 * communication delegate the terminal already carries, in which case it opens, listens on and
 * closes nothing itself and writes straight to that delegate. On its own socket, each write first
 * registers a T2 timer; a timeout then closes the connection.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.core.OpiMessageAnalyzer;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

final class SingleSocketTerminal extends OpiConnectionManager {

    private final OpiSocket channel0Socket;

    private OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();

    /**
     * Fixed in the constructor: true exactly when the terminal already carries a communication
     * delegate.
     */
    private final boolean terminalConnectionAlreadyEstablished;

    public SingleSocketTerminal(ErrorDelegate delegate, ExternalTerminal terminal, ExecutorService executorService, Coder coder) {
        // Passes this manager to the socket before the fields below are set; the socket only
        // stores the reference here.
        channel0Socket = new OutboundOpiSocket(delegate, terminal, executorService, coder, this);

        if (terminal.communicationDelegate() != null) {
            terminalConnectionAlreadyEstablished = true;
            opiCommunicationDelegate = terminal.communicationDelegate();
        } else terminalConnectionAlreadyEstablished = false;
    }

    @Override
    public final void connect() throws IOException {
        if (!terminalConnectionAlreadyEstablished) {
            channel0Socket.connect();
        }
    }

    @Override
    public final void startListeningForMessages() {
        if (!terminalConnectionAlreadyEstablished) {
            channel0Socket.startListeningForMessages();
        }
    }

    @Override
    public final void close() {
        super.close();
        if (!terminalConnectionAlreadyEstablished) {
            doClose(channel0Socket);
        }
    }

    @Override
    protected final void timeOut() {
        // After the base class handles the timeout, the connection is torn down as well.
        super.timeOut();
        close();
    }

    @Override
    protected final void onWrite(byte[] data, long t2Timeout) {
        try {
            if (terminalConnectionAlreadyEstablished) {
                // The delegate path starts no T2 timer.
                opiCommunicationDelegate.write(data);
            } else {
                // The timer is registered before the bytes are written, so it already exists
                // before any reply can be read. Its key is the message text decoded with the
                // platform default charset.
                registerAndStartTimer(new String(data), t2Timeout);
                channel0Socket.write(data);
            }
        } catch (IOException e) {
            broadcastToDelegates(MAPIError.TERMINAL_CONNECTION_LOST);
            close();
        } catch (IllegalStateException e) {
            // An IllegalStateException is only logged, tagged with the request type found in the
            // message text, or null if none is found. The connection stays open.
            ElkLogger.instance().logException(e, opiMessageAnalyzer.extractRequestType(new String(data)).orElse(null));
        }
    }
}
