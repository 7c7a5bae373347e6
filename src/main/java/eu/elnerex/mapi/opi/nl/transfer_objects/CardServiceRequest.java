/*
 * Builds and serializes a card service request. Callers get a CardServiceRequestBuilder from
 * builder() and set the reference number, total amount and card circuit collection next to the
 * inherited values. build() then passes the builder to the protected constructor, which hands it
 * to super(b) for the base fields and then copies its own three. The builder names itself as the
 * second type parameter of AbstractServiceRequestBuilder and overrides self() and build() from it.
 * The public no-argument constructor serves the XML readers.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlRootElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.convert.Convert;

/**
 * Card service request (payment, card validation, card detection). Its builder is not generic, so
 * callers can keep it in a plain CardServiceRequestBuilder variable and still chain every setter.
 */
@XmlRootElement
@Root(name = "CardServiceRequest")
public class CardServiceRequest extends AbstractServiceRequest {

    @XmlAttribute(name = "ReferenceNumber")
    @Attribute(name = "ReferenceNumber", required = false)
    private Integer referenceNumber;

    /**
     * Simple XML reads and writes this element through TotalAmountConverter instead of its default
     * mapping.
     */
    @XmlElement(name = "TotalAmount")
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    /**
     * A null collection leaves the CardCircuitCollection element out of the output.
     */
    @XmlElement(name = "CardCircuitCollection")
    @Element(name = "CardCircuitCollection", required = false)
    private RequestCardCircuitCollection requestCardCircuitCollection;

    public static CardServiceRequestBuilder builder() {
        return new CardServiceRequestBuilder();
    }

    public static class CardServiceRequestBuilder
            extends AbstractServiceRequest.AbstractServiceRequestBuilder<CardServiceRequest, CardServiceRequestBuilder> {

        /**
         * These fields stay null until their setters run, and build() passes nulls through
         * unchanged.
         */
        private Integer referenceNumber;
        private TotalAmount totalAmount;
        private RequestCardCircuitCollection requestCardCircuitCollection;

        /**
         * Package-private, so code in other packages gets a builder only through builder().
         */
        CardServiceRequestBuilder() {
        }

        public CardServiceRequestBuilder referenceNumber(Integer referenceNumber) {
            this.referenceNumber = referenceNumber;
            return this;
        }

        public CardServiceRequestBuilder totalAmount(TotalAmount totalAmount) {
            this.totalAmount = totalAmount;
            return this;
        }

        public CardServiceRequestBuilder requestCardCircuitCollection(RequestCardCircuitCollection requestCardCircuitCollection) {
            this.requestCardCircuitCollection = requestCardCircuitCollection;
            return this;
        }

        @Override
        protected CardServiceRequestBuilder self() {
            return this;
        }

        @Override
        public CardServiceRequest build() {
            // Each call creates a new request from the builder's current values, so one builder
            // can produce several requests.
            return new CardServiceRequest(this);
        }

        @Override
        public String toString() {
            return "CardServiceRequest.CardServiceRequestBuilder(super=" + super.toString() + ", referenceNumber="
                    + this.referenceNumber + ", totalAmount=" + this.totalAmount + ", requestCardCircuitCollection="
                    + this.requestCardCircuitCollection + ")";
        }
    }

    /**
     * References are copied, so the request shares the TotalAmount and collection objects handed
     * to the builder.
     */
    protected CardServiceRequest(CardServiceRequestBuilder b) {
        super(b);
        this.referenceNumber = b.referenceNumber;
        this.totalAmount = b.totalAmount;
        this.requestCardCircuitCollection = b.requestCardCircuitCollection;
    }

    /**
     * Leaves every field null for the XML readers to fill.
     */
    public CardServiceRequest() {
    }

    public TotalAmount totalAmount() {
        return totalAmount;
    }
}
