package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;

import java.util.List;

/**
 * Base of every SDK delegate. The SDK reports each error twice, first as onError(MAPIError) and then
 * as onError(Error); the first is a no-op by default so that an app handling onError(Error) sees
 * each error once.
 */
public interface ErrorDelegate {

    void onError(Error error);

    default void onError(MAPIError error) {
    }

    default void showTerminalOutput(List<String> lines) {
    }
}
