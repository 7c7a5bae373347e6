package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.de.payment.administration.cardreader.CardReaderResult;

/**
 * Results of a card reader status request.
 */
public interface CardReaderStatusDelegate extends ErrorDelegate {

    void onSuccess(CardReaderResult result);

    void onFailure(CardReaderResult result);
}
