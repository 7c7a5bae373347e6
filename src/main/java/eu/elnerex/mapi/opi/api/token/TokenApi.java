package eu.elnerex.mapi.opi.api.token;

/**
 * Token API of the older OPI interface; the same calls as the core TokenApi.
 */
@Deprecated
public interface TokenApi extends eu.elnerex.mapi.core.api.TokenApi {
}
