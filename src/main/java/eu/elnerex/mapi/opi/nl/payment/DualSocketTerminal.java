/*
 * Talks to an OPI NL terminal over two channels: an outbound socket for requests sent to the
 * terminal, and an inbound server socket on the terminal's compatibility port that accepts
 * connections the terminal opens. When the ExternalTerminal already supplies a communication
 * delegate, both sockets are still built but are never connected, listened on or closed, and every
 * write goes through that delegate. Each write first starts a T2 timer in the base class, and when
 * that timer expires it reaches timeOut().
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.OpiLengthCoder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

final class DualSocketTerminal extends OpiConnectionManager {

    private final OpiSocket channel1ServerSocket;
    private final OpiSocket channel0Socket;
    private final boolean terminalConnectionAlreadyEstablished;

    public DualSocketTerminal(ErrorDelegate paymentMAPIDelegate, ExternalTerminal externalTerminal, ExecutorService executorService) {
        channel0Socket = new OutboundOpiSocket(paymentMAPIDelegate, externalTerminal, executorService, new OpiLengthCoder(), this);
        channel1ServerSocket = new InboundOpiSocket(paymentMAPIDelegate, externalTerminal.compatibilityPort(), executorService, new OpiLengthCoder(), this);
        if (externalTerminal.communicationDelegate() != null) {
            terminalConnectionAlreadyEstablished = true;
            this.opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            terminalConnectionAlreadyEstablished = false;
        }
    }

    @Override
    public final void connect() throws IOException {

        if (!terminalConnectionAlreadyEstablished) {
            channel0Socket.connect();
            channel1ServerSocket.connect();
        }
    }

    @Override
    public final void startListeningForMessages() {
        if (!terminalConnectionAlreadyEstablished) {
            channel0Socket.startListeningForMessages();
            channel1ServerSocket.startListeningForMessages();
        }
    }

    @Override
    public final void close() {
        super.close();
        if (!terminalConnectionAlreadyEstablished) {
            doClose(channel0Socket, channel1ServerSocket);
        }
    }

    @Override
    protected final void timeOut() {
        // super.timeOut() broadcasts RESPONSE_TIMEOUT first, because close() clears the error
        // delegates that must receive it.
        super.timeOut();
        close();
    }

    @Override
    protected final void onWrite(byte[] message, long timeout) {

        try {
            // The timer is registered before sending so that an early reply can cancel it. If a
            // timer of the same kind is already pending, this throws IllegalStateException, which
            // is caught below and only logged, so the message is not sent.
            registerAndStartTimer(new String(message), timeout);
            if (terminalConnectionAlreadyEstablished) {
                this.opiCommunicationDelegate.write(message);
            } else if (!new String(message).contains("<DeviceResponse")) {
                channel0Socket.write(message);
            } else {
                channel1ServerSocket.write(message);
            }
        } catch (IOException e) {
            broadcastToDelegates(MAPIError.TERMINAL_CONNECTION_LOST);
            close();
        } catch (IllegalStateException e) {
            ElkLogger.instance().logException(e, opiMessageAnalyzer.extractRequestType(new String(message)).orElse(null));
        }
    }
}
