/*
 * Owns one outbound TCP connection to an external terminal. connect opens the socket and keeps its
 * streams. write frames bytes through the Coder and sends them. startListeningForMessages runs a
 * single-thread reader that decodes incoming frames and passes each one, via executorService, to
 * the OpiConnectionManager. A runtime failure in the reader is reported to the error delegate as a
 * lost connection and closes the manager, unless close has already shut the reader down.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OutboundOpiSocket implements OpiSocket {

    private final ExternalTerminal terminal;
    private final ExecutorService executorService;
    /**
     * Created anew by each startListeningForMessages call and null until then, which is why close
     * checks it.
     */
    private ExecutorService channel0TerminalMessageReader;
    /**
     * Set only by connect. write and the reader both use these streams, so connect must succeed
     * before either is used.
     */
    private Socket channel0Socket;
    private OutputStream channel0OutputStream;
    private InputStream channel0InputStream;
    private final Coder coder;
    private final OpiConnectionManager opiConnectionManager;
    private final ErrorDelegate delegate;

    public OutboundOpiSocket(ErrorDelegate delegate, ExternalTerminal terminal, ExecutorService executorService, Coder coder, OpiConnectionManager opiConnectionManager) {
        this.delegate = delegate;
        this.terminal = terminal;
        this.executorService = executorService;
        this.coder = coder;
        this.opiConnectionManager = opiConnectionManager;
    }

    @Override
    public void connect() throws IOException {
        channel0Socket = new Socket(terminal.ipAddress(), terminal.port());
        channel0OutputStream = channel0Socket.getOutputStream();
        channel0InputStream = channel0Socket.getInputStream();
    }

    @Override
    public void startListeningForMessages() {
        startTerminalMessageReader();
    }

    @Override
    public void write(byte[] data) throws IOException {
        // The coder frames the raw bytes before sending; the flush then pushes the buffered frame
        // out to the socket.
        channel0OutputStream.write(coder.encodeMessage(data));
        channel0OutputStream.flush();
    }

    @Override
    public void close() {
        // The reader is shut down before the socket is closed. Any RuntimeException the reader
        // hits after this point finds isShutdown true and returns without reporting a lost
        // connection.
        if (channel0TerminalMessageReader != null) {
            channel0TerminalMessageReader.shutdownNow();
        }
        opiConnectionManager.doClose(channel0Socket, channel0InputStream, channel0OutputStream);
    }

    private void startTerminalMessageReader() {
        channel0TerminalMessageReader = Executors.newSingleThreadExecutor();

        channel0TerminalMessageReader.execute(() -> {
            // shutdownNow makes isShutdown true, which ends this loop at its next check.
            while (!channel0TerminalMessageReader.isShutdown()) {
                try {
                    byte[] data = coder.decodeMessage(channel0InputStream);

                    // An empty, non-null frame counts as no terminal only in one case: the first
                    // registered error delegate is an inner class of a class whose direct
                    // superclass is exactly AbstractTerminalDiscoveryService. A parameterised
                    // superclass gives a ParameterizedType and does not match. The exception
                    // thrown below is caught by this same loop.
                    if (data != null
                            && data.length == 0
                            && opiConnectionManager.errorDelegates() != null
                            && opiConnectionManager.errorDelegates().size() != 0) {

                        ErrorDelegate errorDelegate = opiConnectionManager.errorDelegates().get(0);

                        if (errorDelegate.getClass() != null
                                && errorDelegate.getClass().getEnclosingClass() != null
                                && errorDelegate.getClass().getEnclosingClass().getGenericSuperclass() != null
                                && AbstractTerminalDiscoveryService.class.equals(errorDelegate.getClass().getEnclosingClass().getGenericSuperclass())) {
                            throw new RuntimeException("Abort connection to non existing terminal");
                        }
                    }

                    // Each decoded value is handed to executorService, so decoding the next frame
                    // does not wait for the manager to process this one.
                    executorService.execute(() -> opiConnectionManager.newTerminalMessageArrived(data));
                } catch (RuntimeException e) {
                    // Reached on any runtime failure. After a deliberate close nothing is
                    // reported. Otherwise the error is raised in both onError forms, all timers
                    // are cancelled and the manager is closed.
                    if (!channel0TerminalMessageReader.isShutdown()) {
                        delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                        delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
                        opiConnectionManager.cancelAllTimers();
                        opiConnectionManager.close();
                    }
                    // The reader task ends here in every case; listening again needs a new
                    // startListeningForMessages call.
                    return;
                }
            }
        });
    }
}
