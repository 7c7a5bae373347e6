/*
 * Builds a card reader result from a ServiceResponse. The failure form takes the same state and
 * status and adds the error details.
 */
package eu.elnerex.mapi.opi.de.payment.administration.cardreader;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.result.ReaderStatus;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;

/**
 * The card reader status from a StatusQuery reply.
 */
public class CardReaderResult extends Result {

    private ReaderStatus readerStatus;

    public ReaderStatus readerStatus() {
        return readerStatus;
    }

    /**
     * The state comes from the overall result, and the reader status is looked up from the card
     * reading state text through ReaderStatus.findByValue.
     */
    public static CardReaderResult success(ServiceResponse response) {
        CardReaderResult result = new CardReaderResult();
        result.state(response.overallResult());
        result.readerStatus = ReaderStatus.findByValue(response.cardReadingState());
        return result;
    }

    /**
     * This reuses success() and then copies the error code and error text, so a failure also
     * carries the state and reader status.
     */
    public static CardReaderResult failure(ServiceResponse response) {
        CardReaderResult result = success(response);
        result.errorCode(response.errorCode());
        result.errorText(response.errorText());
        return result;
    }
}
