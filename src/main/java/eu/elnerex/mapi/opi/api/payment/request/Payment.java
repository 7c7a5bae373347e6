/*
 * Deprecated payment request type that adds only a static builder entry point to the core Payment.
 */
package eu.elnerex.mapi.opi.api.payment.request;

import lombok.experimental.SuperBuilder;

@SuperBuilder
@Deprecated
public class Payment extends eu.elnerex.mapi.core.payment.Payment {
    /**
     *  Creates a new payment builder
     */
    @Deprecated
    public static PaymentBuilder newBuilder() {
        return builder();
    }
}
