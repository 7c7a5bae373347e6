/*
 * Declares four token operations on an external terminal, each reporting through a TokenDelegate.
 * Every default body calls unsupported, so an implementation must override each operation it
 * offers, or callers get an UnsupportedOperationException.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public interface TokenApi {

    default void token(final ExternalTerminal terminal, final TokenPurpose purpose, final TokenDelegate tokenDelegate) { unsupported();}

    default void abort(final boolean abortPayment, final ExternalTerminal terminal, final TokenDelegate tokenDelegate) { unsupported();}

    default void abortOnNewConnection(final boolean abortPayment, final ExternalTerminal terminal, final TokenDelegate tokenDelegate) { unsupported();}

    default void validateCard(final ExternalTerminal terminal, final TokenDelegate tokenDelegate) { unsupported();}

    /**
     * Throws instead of returning, so no default method here completes normally; the message text
     * comes from MAPIError.UNSUPPORTED.
     */
    static void unsupported() {
        throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
    }
}
