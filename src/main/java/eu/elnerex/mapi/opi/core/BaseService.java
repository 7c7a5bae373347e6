package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.serializers.Serializer;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0TerminalClientImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

import java.net.Socket;

/**
 * Base of the OPI services: the serializer, how sockets and clients are made, and running a flow
 * on its own thread so that every call returns at once.
 */
public abstract class BaseService {

    protected final Serializer serializer;
    protected final SocketFactory socketFactory;
    protected final TerminalClientFactory terminalClientFactory;

    protected BaseService(Serializer serializer) {
        this(serializer, Socket::new, Channel0TerminalClientImpl::new);
    }

    protected BaseService(Serializer serializer, SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        this.serializer = serializer;
        this.socketFactory = socketFactory;
        this.terminalClientFactory = terminalClientFactory;
    }

    protected void run(Runnable task, String name) {
        Thread thread = new Thread(task);
        thread.setName("[Thread: " + name + "]");
        thread.start();
    }
}
