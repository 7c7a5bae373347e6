/*
 * Routes token requests and aborts to the token service that matches the terminal's type; only
 * UNATTENDED_OPI_NL is handled.
 */
package eu.elnerex.mapi.opi.api.token;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.token.OpiNlTokenService;

@Deprecated
public class TokenService implements TokenApi {

    private TokenApi instance(final ExternalTerminal.TerminalType terminalType) throws UnsupportedOperationException {
        return switch (terminalType) {
            case UNATTENDED_OPI_NL -> OpiNlTokenService.instance();
            // Any other type throws UnsupportedOperationException to the caller of token or abort,
            // and the delegate is not called. A null type raises NullPointerException from the
            // switch.
            default -> throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        };
    }

    @Override
    public void token(ExternalTerminal externalTerminal, TokenPurpose tokenPurpose, TokenDelegate tokenDelegate) {
        // The implementation is looked up again on every call through
        // OpiNlTokenService.instance().
        instance(externalTerminal.terminalType()).token(externalTerminal, tokenPurpose, tokenDelegate);
    }

    @Override
    public void abort(boolean soft, ExternalTerminal terminal, TokenDelegate delegate) {
        instance(terminal.terminalType()).abort(soft, terminal, delegate);
    }

    @Override
    public void abortOnNewConnection(boolean soft, ExternalTerminal terminal, TokenDelegate delegate) {
        instance(terminal.terminalType()).abortOnNewConnection(soft, terminal, delegate);
    }
}
