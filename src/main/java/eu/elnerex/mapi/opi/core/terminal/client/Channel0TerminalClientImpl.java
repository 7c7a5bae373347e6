/*
 * Sends and receives length-framed text messages over one TCP connection to a payment terminal and
 * reports connection events to a Delegate. connect opens a socket from the injected SocketFactory
 * and, on success, calls delegate.connected. send writes a 4-byte length and then the message
 * bytes, and waitForNextMessage blocks while it reads one such frame. The socket field is shared
 * by the sending, reading and disconnecting threads, so readers copy it into a local first and
 * treat null as no connection. delegate must be set before connect, send or a read, since each of
 * these can call into it.
 */
package eu.elnerex.mapi.opi.core.terminal.client;

import eu.elnerex.mapi.core.logging.MPALogging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * This is a channel 0 implementation of Channel0Client.
 */
public final class Channel0TerminalClientImpl implements Channel0Client {

    /**
     * Connect timeout in milliseconds, passed to Socket.connect.
     */
    private static final int SOCKET_CONNECT_TIMEOUT = 4000;
    /**
     * Port used by the package-private constructor that takes only a host.
     */
    private static final int DEFAULT_PORT = 20002;

    private final String host;
    private final int port;
    private final SocketFactory socketFactory;
    /**
     * Replaced by connect and set to null by disconnect or by a failed read, so other code reads
     * it once into a local.
     */
    private Socket socket;
    /**
     * Assigned only after a successful connect; send writes to it and locks on it.
     */
    private OutputStream out;
    private Channel0TerminalClientImpl.Delegate delegate;
    /**
     * True only while disconnect runs, so the IOException caused by its own shutdown is not
     * reported as a lost connection.
     */
    private boolean disconnecting;

    Channel0TerminalClientImpl(final String host, final SocketFactory socketFactory) {
        this(host, DEFAULT_PORT, socketFactory);
    }

    public Channel0TerminalClientImpl(final String host, final int port, final SocketFactory socketFactory) {
        this.port = port;
        this.host = host;
        this.socketFactory = socketFactory;
    }

    @Override
    public final void send(final String msg) {
        try {
            MPALogging.log("Sending: " + msg);
            // Locking on the stream keeps the prefix and body of two concurrent sends from
            // interleaving.
            synchronized (out) {
                // Each message is prefixed with its length as a 4-byte big-endian integer
                final byte[] intToByteArray = ByteBuffer.allocate(4).putInt(msg.getBytes().length).array();
                // The prefix counts bytes, not characters, and both writes use the platform
                // default charset, so "<A/>" is sent as 00 00 00 04 followed by its 4 bytes.
                out.write(intToByteArray);
                out.write(msg.getBytes());
            }
        } catch (IOException e) {
            MPALogging.log("Unable to write to socket, " + e);
            // A failed write is reported as connectionLost, but the socket is not closed here.
            this.delegate.connectionLost();
        }
    }

    /**
     * Returns null when no socket is open; otherwise it reads one frame while holding the socket's
     * lock, so two readers cannot split a frame between them.
     */
    private String read() throws IOException {
        final Socket current = this.socket;
        if (current != null) {
            String msgOut = "";
            synchronized (current) {
                msgOut = readMessage();
            }
            return msgOut;
        }
        return null;
    }

    private String readMessage() throws IOException {
        // Reads the 4-byte length prefix, then the message body in chunks of up to 1024 bytes
        final ByteArrayOutputStream ba = new ByteArrayOutputStream();
        byte[] inBuf = new byte[1024];
        final Socket current = this.socket;
        if (current != null) {
            synchronized (current) {

                final Socket headerSocket = this.socket;
                if (headerSocket != null) {
                    // End of stream: the terminal closed the connection
                    int headerRead = 0;
                    // read may return fewer bytes than asked for, so the loop continues until all
                    // 4 arrive; -1 before then throws.
                    while (headerRead < 4) {
                        final int r = headerSocket.getInputStream().read(inBuf, headerRead, 4 - headerRead);
                        if (r < 0) throw new IOException("Connection closed by the terminal");
                        headerRead += r;
                    }
                    // ByteBuffer is big-endian by default, so the bytes 00 00 09 C4 give 2500;
                    // only the first 4 bytes of inBuf are used.
                    int length = ByteBuffer.wrap(inBuf).getInt();
                    // A zero-length frame yields null, the same value that waitForNextMessage
                    // returns when there is no connection.
                    if( length==0) return null;
                    if (length < 0) {
                        throw new IOException("Invalid message length " + length);
                    }

                    MPALogging.log("Trying to read " + length + "  bytes from socket " + this.host + ":" + this.port);

                    int totalRead = 0;
                    while (true) {

                        // If disconnect clears the socket while the body is being read, the loop
                        // stops and the partial body is returned.
                        final Socket bodySocket = this.socket;
                        if (bodySocket == null) {
                            break;
                        }
                        // Each read is capped at the bytes still missing, so bytes of the next
                        // frame are never consumed; a 2500-byte body arrives in reads of at most
                        // 1024, 1024 and 452.
                        final int n = bodySocket.getInputStream().read(inBuf, 0, Math.min(inBuf.length, (length - totalRead)));
                        // End of stream here returns the bytes read so far instead of throwing.
                        if (n < 0) break;
                        ba.write(inBuf, 0, n);

                        totalRead += n;

                        if (totalRead == length) {
                            break;
                        }
                    }
                }
            }
        }
        // Decoded with the platform default charset, the same one send uses.
        return new String(ba.toByteArray());
    }

    @Override
    public final void connect() {
        // An older open socket is closed first; a failure to close it is reported as
        // connectionLost.
        closePreviousSocket();
        socket = socketFactory.createSocket();
        try {
            MPALogging.log("Opening socket " + this.host + ":" + this.port + " with a timeout: " + SOCKET_CONNECT_TIMEOUT);
            // out is assigned and connected is called only if this succeeds; a timeout or a
            // refusal goes to connectionFailed.
            this.socket.connect(new InetSocketAddress(this.host, this.port), SOCKET_CONNECT_TIMEOUT);
            this.out = socket.getOutputStream();
            delegate.connected();
        } catch (IOException e) {
            MPALogging.log("Unable to open socket on " + this.host + ":" + this.port + ", " + e);
            this.delegate.connectionFailed();
        }
    }

    @Override
    public final void disconnect() {
        // A re-entrant call, for example from a callback fired during the close, returns at once.
        if (disconnecting) {
            return;
        }
        this.disconnecting = true;
        MPALogging.log("Trying to disconnect");
        if (socket != null && !socket.isClosed()) {
            try {
                // Input is shut down before close so that reads on this socket end.
                socket.shutdownInput();
                socket.close();
            } catch (IOException e) {
                MPALogging.log("Unable to close socket on " + this.host + ":" + this.port + " ," + e);
            }
            // Cleared even after a failed close, so isConnected reports false and the next read
            // returns null.
            socket = null;
        }
        this.disconnecting = false;
    }

    private void closePreviousSocket() {
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                this.delegate.connectionLost();
            }
        }
    }

    @Override
    public final void delegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final String waitForNextMessage() {
        try {
            final String read = read();
            MPALogging.log("Read: " + read);
            return read;
        } catch (IOException e) {
            // A connection the terminal closed (not our own disconnect) is reported once as lost
            final Socket current = this.socket;
            if (current != null && !disconnecting) {
                // Clearing the field first means a later read finds no socket and returns null
                // without a second connectionLost.
                socket = null;
                try {
                    current.close();
                } catch (IOException ignored) {
                    // closed anyway
                }
                MPALogging.log("Connection lost, " + e);
                delegate.connectionLost();
            }
            // Callers get null for a lost connection, an empty frame and no socket alike.
            return null;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel0TerminalClientImpl that = (Channel0TerminalClientImpl) o;

        if (port != that.port) return false;
        return host != null ? host.equals(that.host) : that.host == null;
    }

    @Override
    public final int hashCode() {
        int result = port;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        return result;
    }

    @Override
    public final boolean isConnected() {
        // Reads the field once; after disconnect or a lost connection it is null, so this returns
        // false.
        final Socket current = this.socket;
        return current != null && current.isConnected();
    }

}
