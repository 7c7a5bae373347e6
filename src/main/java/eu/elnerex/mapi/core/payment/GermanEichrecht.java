package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Calibration-law data (public key and signed meter value) sent with a payment.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class GermanEichrecht {
    private String publicKey;
    private String signedMeterValue;
}
