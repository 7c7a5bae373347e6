/*
 * Holds the outcome of a card payment authorisation as twelve values set in the constructor; the
 * class has no setters, so nothing in it changes them afterwards. Each value can be read two ways,
 * through a fluent accessor named after the field and through a get/is getter, and both read the
 * same field. toString builds its text from the fluent accessors.
 */
package eu.elnerex.mapi.core.payment;

public class AuthorisationResponse {
    private String timestamp;
    private String approvalCode;
    private String maskedCardNumber;
    private String acquirerBatch;
    /**
     * A plain String rather than the CardCircuit enum; CardCircuit.from can map it, returning
     * UNKNOWN for null or for a name no constant matches, for example "visa" maps to VISA and
     * "Mastercard " with a trailing space maps to UNKNOWN.
     */
    private String cardCircuit;
    /**
     * No range is checked here, so zero or a negative count is stored as given.
     */
    private int receiptCopies;
    private boolean requestCustomerSignature;
    private boolean requestMerchantSignature;
    /**
     * The five flags from here to suppressPrintAmount default to false only when the caller passes
     * false; every one must be supplied explicitly.
     */
    private boolean requestCustomerIdentification;
    private boolean suppressPrintVat;
    private boolean suppressPrintAmount;
    private String trxReferenceNumber;


    /**
     * Arguments are assigned in the same order as the fields are declared; five booleans sit side
     * by side, so swapping two of them still compiles and silently changes which receipt or
     * signature behaviour is flagged.
     */
    public AuthorisationResponse(String timestamp, String approvalCode, String maskedCardNumber, String acquirerBatch, String cardCircuit, int receiptCopies, boolean requestCustomerSignature, boolean requestMerchantSignature, boolean requestCustomerIdentification, boolean suppressPrintVat, boolean suppressPrintAmount, String trxReferenceNumber) {
        this.timestamp = timestamp;
        this.approvalCode = approvalCode;
        this.maskedCardNumber = maskedCardNumber;
        this.acquirerBatch = acquirerBatch;
        this.cardCircuit = cardCircuit;
        this.receiptCopies = receiptCopies;
        this.requestCustomerSignature = requestCustomerSignature;
        this.requestMerchantSignature = requestMerchantSignature;
        this.requestCustomerIdentification = requestCustomerIdentification;
        this.suppressPrintVat = suppressPrintVat;
        this.suppressPrintAmount = suppressPrintAmount;
        this.trxReferenceNumber = trxReferenceNumber;
    }

    public String toString() {
        // Goes through the fluent accessors rather than the fields, so a subclass overriding an
        // accessor also changes this text; the masked card number and reference number appear in
        // full in the output.
        return "AuthorisationResponse(timestamp=" + this.timestamp() + ", approvalCode=" + this.approvalCode() + ", maskedCardNumber=" + this.maskedCardNumber() + ", acquirerBatch=" + this.acquirerBatch() + ", cardCircuit=" + this.cardCircuit() + ", receiptCopies=" + this.receiptCopies() + ", requestCustomerSignature=" + this.requestCustomerSignature() + ", requestMerchantSignature=" + this.requestMerchantSignature() + ", requestCustomerIdentification=" + this.requestCustomerIdentification() + ", suppressPrintVat=" + this.suppressPrintVat() + ", suppressPrintAmount=" + this.suppressPrintAmount() + ", trxReferenceNumber=" + this.trxReferenceNumber() + ")";
    }

    /**
     * The timestamp is kept as the raw string given to the constructor, with no parsing or format
     * check.
     */
    public String timestamp() {
        return this.timestamp;
    }

    public String approvalCode() {
        return this.approvalCode;
    }

    public String maskedCardNumber() {
        return this.maskedCardNumber;
    }

    public String acquirerBatch() {
        return this.acquirerBatch;
    }

    public String cardCircuit() {
        return this.cardCircuit;
    }

    public int receiptCopies() {
        return this.receiptCopies;
    }

    public boolean requestCustomerSignature() {
        return this.requestCustomerSignature;
    }

    public boolean requestMerchantSignature() {
        return this.requestMerchantSignature;
    }

    public boolean requestCustomerIdentification() {
        return this.requestCustomerIdentification;
    }

    public boolean suppressPrintVat() {
        return this.suppressPrintVat;
    }

    public boolean suppressPrintAmount() {
        return this.suppressPrintAmount;
    }

    public String trxReferenceNumber() {
        return this.trxReferenceNumber;
    }

    /**
     * The getters from here down return exactly the same fields as the fluent accessors above, so
     * changing what a field holds affects both sets of readers.
     */
    public String getTimestamp() {
        return this.timestamp;
    }

    public String getApprovalCode() {
        return this.approvalCode;
    }

    public String getMaskedCardNumber() {
        return this.maskedCardNumber;
    }

    public String getAcquirerBatch() {
        return this.acquirerBatch;
    }

    public String getCardCircuit() {
        return this.cardCircuit;
    }

    public int getReceiptCopies() {
        return this.receiptCopies;
    }

    public boolean isRequestCustomerSignature() {
        return this.requestCustomerSignature;
    }

    public boolean isRequestMerchantSignature() {
        return this.requestMerchantSignature;
    }

    public boolean isRequestCustomerIdentification() {
        return this.requestCustomerIdentification;
    }

    public boolean isSuppressPrintVat() {
        return this.suppressPrintVat;
    }

    public boolean isSuppressPrintAmount() {
        return this.suppressPrintAmount;
    }

    public String getTrxReferenceNumber() {
        return this.trxReferenceNumber;
    }
}
