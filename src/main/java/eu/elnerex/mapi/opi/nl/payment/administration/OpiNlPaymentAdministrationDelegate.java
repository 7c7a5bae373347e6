package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * Administration delegate of the older OPI NL API; it receives the same callbacks as a
 * TerminalDelegate.
 */
@Deprecated
public interface OpiNlPaymentAdministrationDelegate extends TerminalDelegate {
}
