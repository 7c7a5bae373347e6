/*
 * Extends Result with the data returned for a token request, such as the authorisation response,
 * tracking token, restriction codes and print suppression flags. It is built through SuperBuilder,
 * whose builder also sets the fields inherited from Result. Values can be read through the fluent
 * accessors or through the getX methods that Lombok's @Getter generates.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import java.util.List;

@Getter
@ToString(callSuper = true)
@SuperBuilder
public class TokenResult extends Result {

    /**
     * The fields are package-private, so classes in this package can read them directly as well as
     * through the accessors.
     */
    String requestID;

    String cardLanguageCode;

    AuthorisationResponse authorisationResponse;

    TrackingToken trackingToken;

    PreAuthReferenceRequest preAuthReference;

    List<String> restrictionCodes;

    /**
     * When the builder does not set a flag, it stays false.
     */
    boolean suppressPrintVat;

    boolean suppressPrintAmount;

    Money totalAmount;

    public String requestID() {
        return this.requestID;
    }

    public String cardLanguageCode() {
        return this.cardLanguageCode;
    }

    public AuthorisationResponse authorisationResponse() {
        return this.authorisationResponse;
    }

    /**
     * Overrides the trackingToken() accessor inherited from Result and returns this subclass's own
     * field.
     */
    @Override
    public TrackingToken trackingToken() {
        return this.trackingToken;
    }

    public PreAuthReferenceRequest preAuthReference() {
        return this.preAuthReference;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up here. It is
     * null if the builder never set it.
     */
    public List<String> restrictionCodes() {
        return this.restrictionCodes;
    }

    public boolean suppressPrintVat() {
        return this.suppressPrintVat;
    }

    public boolean suppressPrintAmount() {
        return this.suppressPrintAmount;
    }

    public Money totalAmount() {
        return this.totalAmount;
    }
}
