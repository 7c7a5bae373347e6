/*
 * Serves channel 1 of an OPI NL terminal: a server socket on the given port accepts connections
 * opened by the terminal, and each connection carries one incoming message. A dedicated reader
 * thread accepts connections, queues their streams in arrival order, and hands each decode to the
 * executor, which passes the decoded message to the OpiConnectionManager. write() answers the
 * oldest queued connection and then closes it, so replies must be sent in the order the requests
 * arrived. connect() must run before startListeningForMessages(), which blocks until the reader
 * thread is running.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.core.OpiSocket;
import eu.elnerex.mapi.opi.nl.util.Coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class InboundOpiSocket implements OpiSocket {

    private final Coder coder;
    private final ExecutorService executorService;
    private final OpiConnectionManager opiConnectionManager;
    private final ErrorDelegate paymentDelegate;
    private final int port;
    /**
     * Holds accepted connections that are waiting for a reply, oldest first. The capacity is 10,
     * and add() on a full queue throws IllegalStateException, which the reader loop handles like a
     * lost connection by closing this socket.
     */
    private final Queue<ConnectionInformation> connectionQueue = new ArrayBlockingQueue<>(10);
    private ServerSocket channel1ServerSocket;
    private Thread channel1TerminalMessageReader;

    public InboundOpiSocket(ErrorDelegate paymentMAPIDelegate, int port, ExecutorService executorService, Coder coder, OpiConnectionManager opiConnectionManager) {
        this.coder = coder;
        this.executorService = executorService;
        this.paymentDelegate = paymentMAPIDelegate;
        this.port = port;
        this.opiConnectionManager = opiConnectionManager;
    }

    @Override
    public void connect() throws IOException {
        channel1ServerSocket = new ServerSocket(port);
    }

    @Override
    public void startListeningForMessages() {
        var listenerHasStarted = new CountDownLatch(1);
        channel1TerminalMessageReader = createTerminalMessageReader(listenerHasStarted);
        channel1TerminalMessageReader.start();
        try {
            // Returns once the reader thread has counted down just before its first accept(), so
            // callers cannot write before the listener exists. An interrupt while waiting is
            // rethrown unchecked.
            listenerHasStarted.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void write(byte[] message) throws IOException {
        // remove() takes the oldest pending connection and throws NoSuchElementException when none
        // is queued.
        ConnectionInformation connectionInformation = connectionQueue.remove();
        if (connectionInformation.channel1InputStream != null) {
            try {
                connectionInformation.channel1OutputStream.write(coder.encodeMessage(message));
                connectionInformation.channel1OutputStream.flush();
            } finally {
                // Closing a socket's output stream closes the socket itself, so each accepted
                // connection carries exactly one reply.
                connectionInformation.channel1OutputStream.close();
            }
        } else {
            MPALogging.log("Failed to send message to terminal using channel 1: no OutputStream available");
            // The error is reported on the main loop twice, once as a MAPIError and once wrapped
            // in an Error object, one call for each onError overload.
            AndroidMainLoopScheduler.instance().execute(() -> {
                paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
            });
        }
    }

    @Override
    public void close() {
        // An interrupt alone does not unblock accept(). Closing the server socket makes accept()
        // throw SocketException, and that ends the loop.
        channel1TerminalMessageReader.interrupt();
        opiConnectionManager.doClose(channel1ServerSocket);
        // Connections still waiting for a reply are closed too.
        ConnectionInformation pending;
        while ((pending = connectionQueue.poll()) != null) {
            opiConnectionManager.doClose(pending.channel1OutputStream);
        }
    }

    private Thread createTerminalMessageReader(CountDownLatch listenerHasStarted) {
        return new Thread(new Runnable() {
            @Override
            public final void run() {
                boolean keepReading = true;
                while (!Thread.currentThread().isInterrupted() && keepReading) {
                    try {
                        MPALogging.log("Waiting for channel 1 terminal connection");
                        // Only the first countdown releases the caller; later iterations leave the
                        // latch at zero.
                        listenerHasStarted.countDown();
                        Socket channel1Socket = channel1ServerSocket.accept();
                        MPALogging.log("Channel 1: terminal connected");
                        OutputStream channel1OutputStream = channel1Socket.getOutputStream();
                        InputStream channel1InputStream = channel1Socket.getInputStream();
                        ConnectionInformation connectionInformation = new ConnectionInformation(channel1InputStream, channel1OutputStream);
                        // The connection is queued before decoding starts, so the queue keeps
                        // accept order even if decodes finish out of order.
                        connectionQueue.add(connectionInformation);
                        executorService.execute(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    // Reads one framed message; the connection then stays in the
                                    // queue, open, until write() sends the reply.
                                    byte[] message = coder.decodeMessage(channel1InputStream);
                                    opiConnectionManager.newTerminalMessageArrived(message);
                                } catch (Exception e) {
                                    MPALogging.log("Error when new terminal message arrived: " + e, e);
                                    // The failed connection is taken out of the queue so that a
                                    // later write() cannot pick it.
                                    connectionQueue.remove(connectionInformation);
                                    try {
                                        channel1Socket.close();
                                    } catch (IOException closeException) {
                                        MPALogging.log("Failed to close channel 1 terminal connection: " + closeException, closeException);
                                    }
                                    AndroidMainLoopScheduler.instance().execute(() -> {
                                        paymentDelegate.onError(MAPIError.SOCKET_CONNECTION_ISSUE);
                                        paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.SOCKET_CONNECTION_ISSUE));
                                    });
                                }
                            }
                        });
                    } catch (SocketException e) {
                        // Reached when close() shuts the server socket: the timers are cancelled
                        // and the loop ends without reporting an error.
                        MPALogging.log("Channel 1 server socket closed");
                        opiConnectionManager.cancelAllTimers();
                        keepReading = false;
                    } catch (Exception e) {
                        MPALogging.log("Failed to handle a message received from the terminal on Channel 1:", e);
                        AndroidMainLoopScheduler.instance().execute(() -> {
                            paymentDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                            paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
                        });
                        opiConnectionManager.cancelAllTimers();
                        // Calling close() here interrupts this same thread, and clearing
                        // keepReading also stops the loop.
                        close();
                        keepReading = false;
                    }
                }
            }
        }, "Channel 1 message reader");
    }

    /**
     * Pairs the streams of one accepted terminal connection while it waits in the queue for its
     * reply.
     */
    final class ConnectionInformation {

        private final InputStream channel1InputStream;
        private final OutputStream channel1OutputStream;

        ConnectionInformation(InputStream channel1InputStream, OutputStream channel1OutputStream) {
            this.channel1InputStream = channel1InputStream;
            this.channel1OutputStream = channel1OutputStream;
        }
    }
}
