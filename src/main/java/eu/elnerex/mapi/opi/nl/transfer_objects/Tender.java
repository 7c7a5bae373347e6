/*
 * Holds a tender element: a LanguageCode attribute, a total amount and an authorisation, bound to
 * XML with both annotation sets. Both constructors are private, so instances come only from the
 * builder or, when reading, from the binders through the no-argument constructor.
 * authorisationResponse() turns the bound authorisation into the core payment
 * AuthorisationResponse type.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.opi.core.Authorisation;
import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.convert.Convert;

public class Tender {

    public static TenderBuilder builder() {
        return new TenderBuilder();
    }

    public static class TenderBuilder {

        private String languageCode;
        private TotalAmount totalAmount;
        private Authorisation authorisation;

        TenderBuilder() {
        }

        public TenderBuilder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public TenderBuilder totalAmount(TotalAmount totalAmount) {
            this.totalAmount = totalAmount;
            return this;
        }

        public TenderBuilder authorisation(Authorisation authorisation) {
            this.authorisation = authorisation;
            return this;
        }

        /**
         * Passes the collected values straight to the private constructor without any check.
         * Fields that were never set stay null.
         */
        public Tender build() {
            return new Tender(this.languageCode, this.totalAmount, this.authorisation);
        }

        @Override
        public String toString() {
            return "Tender.TenderBuilder(languageCode=" + this.languageCode + ", totalAmount=" + this.totalAmount
                    + ", authorisation=" + this.authorisation + ")";
        }

    }

    /**
     * The XML binders use this to get an empty instance to fill.
     */
    private Tender() {
    }

    private Tender(String languageCode, TotalAmount totalAmount, Authorisation authorisation) {
        this.languageCode = languageCode;
        this.totalAmount = totalAmount;
        this.authorisation = authorisation;
    }

    @XmlAttribute(name = "LanguageCode")
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    /**
     * Simple XML reads and writes the amount through TotalAmountConverter, while JAXB uses the
     * annotations on TotalAmount itself.
     */
    @XmlElement(name = "TotalAmount")
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    @XmlElement(name = "Authorisation")
    @Element(name = "Authorisation", required = false)
    private Authorisation authorisation;

    public String languageCode() {
        return this.languageCode;
    }

    public TotalAmount totalAmount() {
        return this.totalAmount;
    }

    /**
     * Copies twelve values from the authorisation, by position, into a new AuthorisationResponse
     * on each call. When no authorisation was set or read it returns null, so callers must check
     * before use.
     */
    public AuthorisationResponse authorisationResponse() {
        return authorisation != null ?
                new AuthorisationResponse(authorisation.timestamp(),
                        authorisation.approvalCode(),
                        authorisation.maskedCardNumber(),
                        authorisation.acquirerBatch(),
                        authorisation.cardCircuit(),
                        authorisation.receiptCopies(),
                        authorisation.requestCustomerSignature(),
                        authorisation.requestMerchantSignature(),
                        authorisation.requestCustomerIdentification(),
                        authorisation.suppressPrintVat(),
                        authorisation.suppressPrintAmount(),
                        authorisation.trxReferenceNumber()) : null;
    }

}
