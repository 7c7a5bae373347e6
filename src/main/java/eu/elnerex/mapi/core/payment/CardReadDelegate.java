/*
 * Card reads report success with a CardReadResult, failure with a ResultState, and a card UID as
 * text. onError(Error) comes from ErrorDelegate.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.requests.ResultState;

/**
 * Results of a card read.
 */
public interface CardReadDelegate extends ErrorDelegate {

    void onSuccess(CardReadResult result);

    default void onFailure(ResultState state) {
    }

    default void cardUID(String uid) {
    }
}
