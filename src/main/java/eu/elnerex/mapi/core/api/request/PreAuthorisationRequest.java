/*
 * Holds the values for a pre-authorisation in fields that can't change after construction. All
 * five are final, so Lombok's required-args constructor takes every one of them in declaration
 * order, and the generated builder fills them the same way; any field not given to the builder
 * stays null.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import lombok.Builder;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Builder
public class PreAuthorisationRequest {
    private final Money minimumAmount;
    private final Money totalAmount;
    private final Environment environment;
    private final Integer referenceNumber;
    private final TokenPurpose tokenPurpose;

    public Money minimumAmount() {
        return this.minimumAmount;
    }

    public Money totalAmount() {
        return this.totalAmount;
    }

    public Environment environment() {
        return this.environment;
    }

    public Integer referenceNumber() {
        return this.referenceNumber;
    }

    public TokenPurpose tokenPurpose() { return this.tokenPurpose; }
}
