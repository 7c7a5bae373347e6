/*
 * Token calls report to onTokenSuccess, the one method without a default, plus onError(Error) from
 * ErrorDelegate. The UID, e-journal and display callbacks default to doing nothing.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.MainTextRequest;

/**
 * Callbacks of the token calls and of reading a Mifare UID.
 */
public interface TokenDelegate extends ErrorDelegate {

    void onTokenSuccess(TokenResult result);

    /**
     * Receives a card UID as text; it is dropped unless overridden.
     */
    default void cardUID(String uid) {
    }

    default void storeEJournal(String eJournal) {
    }

    default void showOnCustomerDisplay(MainTextRequest mainText, DisplayTextRequest displayText) {
    }
}
