package eu.elnerex.mapi.opi.api.administration.response;

/**
 * Legacy administration delegate of the opi.api calls.
 */
@Deprecated
public interface PaymentAdministrationDelegate extends eu.elnerex.mapi.opi.PaymentAdministrationDelegate {
}
