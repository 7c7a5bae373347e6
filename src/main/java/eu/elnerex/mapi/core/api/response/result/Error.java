/*
 * Pairs a MAPIError with an optional Result. The one-argument constructor leaves result null, so
 * callers of result() must handle null. Lombok generates the fluent getters and toString.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Result;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@ToString
public class Error {

    private Result result;
    private MAPIError mapiError;

    public Error(MAPIError mapiError) {
        this.mapiError = mapiError;
    }

    public Error(MAPIError mapiError, Result result) {
        this.mapiError = mapiError;
        this.result = result;
    }
}
