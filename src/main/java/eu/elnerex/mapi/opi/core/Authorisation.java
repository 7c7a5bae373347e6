/*
 * Holds the authorisation attributes with two sets of XML binding annotations, one per parser, and
 * marks every attribute as optional. String attributes are returned as read, so a missing one
 * comes back null. The boxed fields keep an absent value apart from a parsed one, and the
 * accessors turn them into primitives.
 */
package eu.elnerex.mapi.opi.core;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

/**
 * Authorisation of a tender, read from the attributes of {@code <Authorisation>}. Absent flags
 * read as false and absent receipt copies as 0.
 */
public class Authorisation {

    /**
     * The timestamp stays a raw string and is not parsed here.
     */
    @XmlAttribute(name = "TimeStamp")
    @Attribute(name = "TimeStamp", required = false)
    private String timestamp;

    @XmlAttribute(name = "ApprovalCode")
    @Attribute(name = "ApprovalCode", required = false)
    private String approvalCode;

    @XmlAttribute(name = "MaskedCardNumber")
    @Attribute(name = "MaskedCardNumber", required = false)
    private String maskedCardNumber;

    @XmlAttribute(name = "AcquirerBatch")
    @Attribute(name = "AcquirerBatch", required = false)
    private String acquirerBatch;

    @XmlAttribute(name = "CardCircuit")
    @Attribute(name = "CardCircuit", required = false)
    private String cardCircuit;

    /**
     * This is a boxed Integer so that an absent attribute can be told apart from a parsed 0.
     */
    @XmlAttribute(name = "ReceiptCopies")
    @Attribute(name = "ReceiptCopies", required = false)
    private Integer receiptCopies;

    @XmlAttribute(name = "RequestCustomerSignature")
    @Attribute(name = "RequestCustomerSignature", required = false)
    private Boolean requestCustomerSignature;

    @XmlAttribute(name = "RequestMerchantSignature")
    @Attribute(name = "RequestMerchantSignature", required = false)
    private Boolean requestMerchantSignature;

    @XmlAttribute(name = "RequestCustomerIdentification")
    @Attribute(name = "RequestCustomerIdentification", required = false)
    private Boolean requestCustomerIdentification;

    @XmlAttribute(name = "SuppressPrintVAT")
    @Attribute(name = "SuppressPrintVAT", required = false)
    private Boolean suppressPrintVat;

    @XmlAttribute(name = "SuppressPrintAmount")
    @Attribute(name = "SuppressPrintAmount", required = false)
    private Boolean suppressPrintAmount;

    @XmlAttribute(name = "TrxReferenceNumber")
    @Attribute(name = "TrxReferenceNumber", required = false)
    private String trxReferenceNumber;

    /**
     * The XML binders need a no-argument constructor to create the object before they set its
     * fields.
     */
    public Authorisation() {
    }

    public String timestamp() {
        return timestamp;
    }

    public String approvalCode() {
        return approvalCode;
    }

    public String maskedCardNumber() {
        return maskedCardNumber;
    }

    public String acquirerBatch() {
        return acquirerBatch;
    }

    public String cardCircuit() {
        return cardCircuit;
    }

    public int receiptCopies() {
        // ReceiptCopies="2" gives 2, and a missing attribute gives 0 instead of failing on
        // unboxing.
        return receiptCopies != null ? receiptCopies : 0;
    }

    public boolean requestCustomerSignature() {
        // Comparing with Boolean.TRUE avoids unboxing null. "true" gives true, while "false" or a
        // missing attribute gives false. The other flag accessors work the same way.
        return Boolean.TRUE.equals(requestCustomerSignature);
    }

    public boolean requestMerchantSignature() {
        return Boolean.TRUE.equals(requestMerchantSignature);
    }

    public boolean requestCustomerIdentification() {
        return Boolean.TRUE.equals(requestCustomerIdentification);
    }

    public boolean suppressPrintVat() {
        return Boolean.TRUE.equals(suppressPrintVat);
    }

    public boolean suppressPrintAmount() {
        return Boolean.TRUE.equals(suppressPrintAmount);
    }

    public String trxReferenceNumber() {
        return trxReferenceNumber;
    }
}
