package eu.elnerex.mapi.opi.core.token;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;

/**
 * Legacy token delegate; a failed token is also reported through onError(Error).
 */
@Deprecated
public interface TokenServiceDelegate extends TokenDelegate {

    default void onTokenError(TokenResult result) {
    }
}
