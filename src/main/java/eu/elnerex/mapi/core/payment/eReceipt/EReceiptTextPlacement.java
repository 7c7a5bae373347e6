package eu.elnerex.mapi.core.payment.eReceipt;

/**
 * Where an additional text goes on the e-receipt; value is the processing step sent.
 */
public enum EReceiptTextPlacement {
    HEADER("Header"),
    FOOTER("Footer");

    public final String value;

    EReceiptTextPlacement(String value) {
        this.value = value;
    }
}
