/*
 * Carries the total amount, reduced-tax amount, serial number and prepaid card value for a
 * terminal command. There are no setters, so values are fixed once the Lombok SuperBuilder builds
 * the object, and they are read through the fluent accessors.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import lombok.experimental.SuperBuilder;

@SuperBuilder
public class TerminalCommandRequest {

    private Money totalAmount;
    private Money reducedTaxAmount;
    private String serialNumber;
    private String prepaidCard;

    public Money totalAmount() {
        return this.totalAmount;
    }

    public Money reducedTaxAmount() {
        return this.reducedTaxAmount;
    }

    public String serialNumber() {
        return this.serialNumber;
    }

    public String prepaidCard() {
        return this.prepaidCard;
    }
}
