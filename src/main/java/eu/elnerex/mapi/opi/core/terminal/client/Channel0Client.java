package eu.elnerex.mapi.opi.core.terminal.client;

/**
 * The OPI channel 0 connection to a terminal: length-prefixed messages over one socket.
 * Connection events and messages are reported to the Delegate.
 */
public interface Channel0Client {

    void connect();

    void disconnect();

    void send(String message);

    /** Blocks until the next message; null when there is none (no socket, empty message). */
    String waitForNextMessage();

    boolean isConnected();

    void delegate(Delegate delegate);

    interface Delegate {
        void received(String message);

        void connectionFailed();

        void connectionLost();

        void t2Timeout();

        void connected();
    }
}
