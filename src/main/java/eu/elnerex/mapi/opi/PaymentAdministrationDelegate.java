package eu.elnerex.mapi.opi;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * Legacy administration delegate.
 */
@Deprecated
public interface PaymentAdministrationDelegate extends TerminalDelegate {
}
