/*
 * Callbacks for discovery: onNextTerminal gets a single terminal, onComplete gets a list of
 * terminals, and onError gets a failure.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

/**
 * Callbacks of terminal discovery.
 */
public interface TerminalDiscoveryDelegate {

    void onComplete(List<ExternalTerminal> terminals);

    void onNextTerminal(ExternalTerminal terminal);

    void onError(Error error);
}
