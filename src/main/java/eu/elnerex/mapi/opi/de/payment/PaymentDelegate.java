package eu.elnerex.mapi.opi.de.payment;

/**
 * Legacy OPI-DE payment delegate.
 */
@Deprecated
public interface PaymentDelegate extends eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate {
}
