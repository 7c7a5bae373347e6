package eu.elnerex.mapi.core.api.response.result;

/**
 * An open pre-authorisation; filled by the OPI-NL results.
 */
public class OpenPreAuthorisation {
}
