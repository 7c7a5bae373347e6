package eu.elnerex.mapi.opi.api.payment.response;

/**
 * Legacy payment delegate of the opi.api calls.
 */
@Deprecated
public interface PaymentDelegate extends eu.elnerex.mapi.opi.de.payment.PaymentDelegate {
}
