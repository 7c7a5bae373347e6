package eu.elnerex.mapi.core.payment.preAuthorisation;

/**
 * Environment of a pre-authorisation.
 */
public enum Environment {
}
