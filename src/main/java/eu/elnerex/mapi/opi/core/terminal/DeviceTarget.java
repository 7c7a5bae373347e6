/*
 * Ties each device to its wire name. The lookup turns a received name back into a constant, and
 * toString gives the name for writing.
 */
package eu.elnerex.mapi.opi.core.terminal;

/**
 * Devices a DeviceRequest/DeviceResponse addresses; toString() is the wire text
 * (OutDeviceTarget / InDeviceTarget).
 */
public enum DeviceTarget {
    CASHIER_DISPLAY("CashierDisplay"),
    CUSTOMER_DISPLAY("CustomerDisplay"),
    PRINTER("Printer"),
    PRINTER_RECEIPT("PrinterReceipt"),
    JOURNAL_PRINTER("JournalPrinter"),
    E_JOURNAL("E-Journal"),
    CASHIER_KEYBOARD("CashierKeyboard"),
    CUSTOMER_KEYBOARD("CustomerKeyboard"),
    E_RECEIPT_SERVER("EReceiptServer");

    private final String value;

    DeviceTarget(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * This is a linear, case-sensitive scan. "Printer" gives PRINTER, but "printer", an unknown
     * name or null gives null, so callers must handle null.
     */
    public static DeviceTarget findByValue(String value) {
        for (DeviceTarget target : values()) {
            if (target.value.equals(value)) {
                return target;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
