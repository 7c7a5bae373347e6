package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0TerminalClientImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of forTerminalCached is shared by all factories, because every new payment service
 * makes its own factory while an abort must find the running payment's service.
 */
public class OpiServiceFactoryImpl implements OpiServiceFactory {

    private static final Map<ExternalTerminal, OpiService> cache = new ConcurrentHashMap<>();
    private final TerminalClientFactory terminalClientFactory;

    public OpiServiceFactoryImpl() {
        this(Channel0TerminalClientImpl::new);
    }

    public OpiServiceFactoryImpl(TerminalClientFactory terminalClientFactory) {
        this.terminalClientFactory = terminalClientFactory;
    }

    @Override
    public OpiService forTerminal(ExternalTerminal terminal, SocketFactory socketFactory) {
        return new OpiService(terminalClientFactory.create(terminal.ipAddress(), terminal.port(), socketFactory));
    }

    @Override
    public OpiService forTerminalCached(ExternalTerminal terminal, SocketFactory socketFactory) {
        return cache.computeIfAbsent(terminal, t -> forTerminal(t, socketFactory));
    }
}
