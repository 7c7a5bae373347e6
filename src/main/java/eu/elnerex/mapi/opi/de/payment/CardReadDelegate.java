package eu.elnerex.mapi.opi.de.payment;

/**
 * Legacy OPI-DE card read delegate.
 */
@Deprecated
public interface CardReadDelegate extends eu.elnerex.mapi.core.payment.CardReadDelegate {
}
