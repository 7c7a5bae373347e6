/*
 * Maps each output device target to the exact string used in serialized messages, and turns such a
 * string back into a constant. findByValue scans the constants in declaration order and matches
 * case-sensitively, so "printer" or null yields an empty Optional.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum OutDeviceTargetType {

    CASHIER_DISPLAY("CashierDisplay"),
    PRINTER("Printer"),
    JOURNAL_PRINTER("JournalPrinter"),
    E_JOURNAL("E-Journal"),
    DELIVERY_BOX("DeliveryBox"),
    CUSTOMER_DISPLAY("CustomerDisplay");

    private String value;

    OutDeviceTargetType(String inputValue) {
        this.value = inputValue;
    }

    public final String value() {
        return value;
    }

    public static Optional<OutDeviceTargetType> findByValue(String searchLabel) {
        for (OutDeviceTargetType enumItem : values()) {
            if (enumItem.value().equals(searchLabel)) {
                return Optional.of(enumItem);
            }
        }
        return Optional.empty();
    }
}
