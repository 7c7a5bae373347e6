/*
 * Checked exception that carries a MAPIError next to its message, for validation failures.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;

public class ValidationException extends Exception {
    private final MAPIError errorCode;

    public ValidationException(String message, MAPIError errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Takes the message from errorCode.description(), so passing null throws NullPointerException
     * before the exception is built.
     */
    public ValidationException(MAPIError errorCode) {
        this(errorCode.description(), errorCode);
    }

    public MAPIError errorCode() {
        return errorCode;
    }

}
