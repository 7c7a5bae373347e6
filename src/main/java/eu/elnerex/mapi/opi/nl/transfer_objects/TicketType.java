/*
 * Maps the three ticket kinds to the text used for them in XML, and back again.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum TicketType {

    CUSTOMER_RECEIPT("CustomerReceipt"),
    MERCHANT_RECEIPT("MerchantReceipt"),
    DCC_OFFER("DccOffer");

    private String value;

    TicketType(String type) {
        this.value = type;
    }

    public final String value() {
        return value;
    }

    /**
     * Matches that text exactly and case-sensitively; null or unknown text gives an empty
     * Optional.
     */
    public static Optional<TicketType> findByValue(String value) {
        for (TicketType type : TicketType.values()) {
            if (type.value().equals(value)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }

}
