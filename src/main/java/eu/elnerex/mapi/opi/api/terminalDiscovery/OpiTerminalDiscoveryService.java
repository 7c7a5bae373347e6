/*
 * Deprecated discovery service. It either checks a given list of terminals or discovers terminals
 * itself, and reports through a TerminalDiscoveryDelegate.
 */
package eu.elnerex.mapi.opi.api.terminalDiscovery;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

/**
 * Finds OPI terminals: checks given terminals, or discovers them automatically.
 */
@Deprecated
public interface OpiTerminalDiscoveryService {

    /**
     * Results arrive through the delegate, not as a return value.
     */
    void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate delegate);

    void automaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean scanNetwork);
}
