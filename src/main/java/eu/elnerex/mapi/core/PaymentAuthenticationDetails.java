package eu.elnerex.mapi.core;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * What the terminal asks for to authenticate a payment.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class PaymentAuthenticationDetails {
    private Boolean requestCustomerIdentification;
    private Boolean requestCustomerSignature;
    private Boolean requestMerchantSignature;
}
