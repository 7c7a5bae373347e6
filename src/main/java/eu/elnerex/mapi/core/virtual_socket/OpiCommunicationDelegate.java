package eu.elnerex.mapi.core.virtual_socket;

/**
 * A virtual socket: the SDK writes its messages here and gets the terminal's through the callback.
 */
public interface OpiCommunicationDelegate {

    void write(byte[] message);

    void newMessage(MessageCallback callback);

    interface MessageCallback {
        void message(byte[] bytes);
    }
}
