/*
 * Immutable record of the payment part of a card service response. The builder collects sixteen
 * values, and build() passes the builder itself to the private constructor, which copies each
 * field once; the getters read them back. Nothing is validated or defaulted, so unset fields stay
 * null. Every stored type is immutable (strings, BigDecimal, Boolean and the final-field
 * PaymentCard), so a built object never changes, while the builder can be reused.
 */
package eu.elnerex.mapi.opi.nl.domain;

import java.math.BigDecimal;

/**
 * Payment data taken from an OPI NL card service response. Every field is optional; the currency
 * is an ISO-4217 code. The three request flags are Boolean so that "not sent" stays null.
 */
public class PaymentDetails {
    /**
     * Nested card data; null when the response carried none. Its type has no toString of its own,
     * so the builder's toString shows it only as class name and hash code.
     */
    private final PaymentCard paymentCard;
    /**
     * Identifiers are copied from the response as text; nothing here ties them to the request that
     * was sent.
     */
    private final String requestId;
    private final String workstationId;
    private final String acquirerBatch;
    private final String approvalCode;
    private final String trxReferenceNumber;
    /**
     * Kept as the text received; no date parsing or format check happens here.
     */
    private final String timestamp;
    /**
     * BigDecimal keeps the scale as given: 12.50 stays at scale 2, and equals() treats 12.50 and
     * 12.5 as different, so compare amounts with compareTo().
     */
    private final BigDecimal amount;
    /**
     * Stored as given; nothing checks it against the code list.
     */
    private final String currency;
    private final String terminalId;
    /**
     * Like the other identifiers this is a String, so leading zeros such as those in "000123" are
     * kept exactly as sent.
     */
    private final String stan;
    private final String acquirerId;
    private final String merchantId;
    /**
     * Callers must test for null before unboxing: if (d.requestCustomerSignature()) throws
     * NullPointerException when the flag was not sent, while Boolean.TRUE.equals(...) yields
     * false.
     */
    private final Boolean requestCustomerIdentification;
    private final Boolean requestCustomerSignature;
    private final Boolean requestMerchantSignature;

    /**
     * Reads the builder at build time only, so setters called on the builder afterwards do not
     * reach this object.
     */
    private PaymentDetails(PaymentDetailsBuilder b) {
        this.paymentCard = b.paymentCard;
        this.requestId = b.requestId;
        this.workstationId = b.workstationId;
        this.acquirerBatch = b.acquirerBatch;
        this.approvalCode = b.approvalCode;
        this.trxReferenceNumber = b.trxReferenceNumber;
        this.timestamp = b.timestamp;
        this.amount = b.amount;
        this.currency = b.currency;
        this.terminalId = b.terminalId;
        this.stan = b.stan;
        this.acquirerId = b.acquirerId;
        this.merchantId = b.merchantId;
        this.requestCustomerIdentification = b.requestCustomerIdentification;
        this.requestCustomerSignature = b.requestCustomerSignature;
        this.requestMerchantSignature = b.requestMerchantSignature;
    }

    /**
     * The public entry point; the builder's constructor is package-private and this class's
     * constructor is private.
     */
    public static PaymentDetailsBuilder builder() {
        return new PaymentDetailsBuilder();
    }

    public PaymentCard paymentCard() {
        return paymentCard;
    }

    public String requestId() {
        return requestId;
    }

    public String workstationId() {
        return workstationId;
    }

    public String acquirerBatch() {
        return acquirerBatch;
    }

    public String approvalCode() {
        return approvalCode;
    }

    public String trxReferenceNumber() {
        return trxReferenceNumber;
    }

    public String timestamp() {
        return timestamp;
    }

    public BigDecimal amount() {
        return amount;
    }

    public String currency() {
        return currency;
    }

    public String terminalId() {
        return terminalId;
    }

    public String stan() {
        return stan;
    }

    public String acquirerId() {
        return acquirerId;
    }

    public String merchantId() {
        return merchantId;
    }

    public Boolean requestCustomerIdentification() {
        return requestCustomerIdentification;
    }

    public Boolean requestCustomerSignature() {
        return requestCustomerSignature;
    }

    public Boolean requestMerchantSignature() {
        return requestMerchantSignature;
    }

    public static class PaymentDetailsBuilder {
        private PaymentCard paymentCard;
        private String requestId;
        private String workstationId;
        private String acquirerBatch;
        private String approvalCode;
        private String trxReferenceNumber;
        private String timestamp;
        private BigDecimal amount;
        private String currency;
        private String terminalId;
        private String stan;
        private String acquirerId;
        private String merchantId;
        private Boolean requestCustomerIdentification;
        private Boolean requestCustomerSignature;
        private Boolean requestMerchantSignature;

        /**
         * Package-private; callers elsewhere start from builder().
         */
        PaymentDetailsBuilder() {
        }

        public PaymentDetailsBuilder paymentCard(PaymentCard paymentCard) {
            this.paymentCard = paymentCard;
            return this;
        }

        public PaymentDetailsBuilder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public PaymentDetailsBuilder workstationId(String workstationId) {
            this.workstationId = workstationId;
            return this;
        }

        public PaymentDetailsBuilder acquirerBatch(String acquirerBatch) {
            this.acquirerBatch = acquirerBatch;
            return this;
        }

        public PaymentDetailsBuilder approvalCode(String approvalCode) {
            this.approvalCode = approvalCode;
            return this;
        }

        public PaymentDetailsBuilder trxReferenceNumber(String trxReferenceNumber) {
            this.trxReferenceNumber = trxReferenceNumber;
            return this;
        }

        public PaymentDetailsBuilder timestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Accepts any value, including null or negative amounts, without changing its scale.
         */
        public PaymentDetailsBuilder amount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public PaymentDetailsBuilder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public PaymentDetailsBuilder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public PaymentDetailsBuilder stan(String stan) {
            this.stan = stan;
            return this;
        }

        public PaymentDetailsBuilder acquirerId(String acquirerId) {
            this.acquirerId = acquirerId;
            return this;
        }

        public PaymentDetailsBuilder merchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        /**
         * Takes the Boolean object so null can be passed on to mean the flag was absent.
         */
        public PaymentDetailsBuilder requestCustomerIdentification(Boolean requestCustomerIdentification) {
            this.requestCustomerIdentification = requestCustomerIdentification;
            return this;
        }

        public PaymentDetailsBuilder requestCustomerSignature(Boolean requestCustomerSignature) {
            this.requestCustomerSignature = requestCustomerSignature;
            return this;
        }

        public PaymentDetailsBuilder requestMerchantSignature(Boolean requestMerchantSignature) {
            this.requestMerchantSignature = requestMerchantSignature;
            return this;
        }

        /**
         * Each call creates a new PaymentDetails from the current builder values; for example,
         * building, then calling amount(new BigDecimal("5.00")) and building again yields two
         * objects with different amounts.
         */
        public PaymentDetails build() {
            return new PaymentDetails(this);
        }

        /**
         * Prints the builder's values in field order; null fields print as "null" and paymentCard
         * through its default Object.toString.
         */
        @Override
        public String toString() {
            return "PaymentDetails.PaymentDetailsBuilder(paymentCard=" + this.paymentCard + ", requestId=" + this.requestId + ", workstationId=" + this.workstationId + ", acquirerBatch=" + this.acquirerBatch + ", approvalCode=" + this.approvalCode + ", trxReferenceNumber=" + this.trxReferenceNumber + ", timestamp=" + this.timestamp + ", amount=" + this.amount + ", currency=" + this.currency + ", terminalId=" + this.terminalId + ", stan=" + this.stan + ", acquirerId=" + this.acquirerId + ", merchantId=" + this.merchantId + ", requestCustomerIdentification=" + this.requestCustomerIdentification + ", requestCustomerSignature=" + this.requestCustomerSignature + ", requestMerchantSignature=" + this.requestMerchantSignature + ")";
        }
    }
}
