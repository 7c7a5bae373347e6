/*
 * Lists receipt output targets with a display string; PRINTER, the only constant, carries
 * "Printer".
 */
package eu.elnerex.mapi.core.payment.receipt;

public enum ReceiptDeviceTarget {
    PRINTER("Printer");

    private String description;

    public final String description() {
        return this.description;
    }

    private ReceiptDeviceTarget(String description) {
        this.description = description;
    }


}
