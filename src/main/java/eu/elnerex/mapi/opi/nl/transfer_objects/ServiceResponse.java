/*
 * Models a ServiceResponse root element with four optional sections on top of what its parent
 * response type holds: overall status, reconciliation, card circuit collection and
 * pre-authorisation administration. There are three ways to fill it. The XML binders use the
 * no-argument constructor, the four-argument constructor sets only these four fields, and the
 * builder covers both these sections and the parent's fields. The builder follows the same
 * self-typed pattern as the request: builder() returns the concrete implementation, each setter
 * stores a value and returns self(), and build() hands the builder to the protected constructor.
 * That constructor lets the parent copy its part first and then copies the four sections.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlRootElement;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;

@XmlRootElement
@Root(name = "ServiceResponse")
public class ServiceResponse extends AbstractResponse {

    /**
     * Each section is optional on both read and write, so a response may carry any mix of them and
     * any getter below may return null.
     */
    @XmlElement(name = "OverallStatus")
    @Element(name = "OverallStatus", required = false)
    private OverallStatus overallStatus;

    @XmlElement(name = "Reconciliation")
    @Element(name = "Reconciliation", required = false)
    private Reconciliation reconciliation;

    @XmlElement(name = "CardCircuitCollection")
    @Element(name = "CardCircuitCollection", required = false)
    private ResponseCardCircuitCollection cardCircuitCollection;

    @XmlElement(name = "PreAuthorisationAdministration")
    @Element(name = "PreAuthorisationAdministration", required = false)
    private PreAuthorisationAdministration preAuthorisationAdministration;

    /**
     * Returns a fresh builder on each call. The wildcard types hide the concrete implementation,
     * so callers can only chain setters and call build().
     */
    public static ServiceResponseBuilder<?, ?> builder() {
        return new ServiceResponseBuilderImpl();
    }

    static final class ServiceResponseBuilderImpl extends ServiceResponseBuilder<ServiceResponse, ServiceResponseBuilderImpl> {

        private ServiceResponseBuilderImpl() {
        }

        @Override
        protected final ServiceResponseBuilderImpl self() {
            return this;
        }

        @Override
        public final ServiceResponse build() {
            return new ServiceResponse(this);
        }
    }

    /**
     * Setters here can be called in any order and more than once, and the last value wins. build()
     * can also be called repeatedly; each call makes a new response that shares the same section
     * objects.
     */
    public static abstract class ServiceResponseBuilder<C extends ServiceResponse, B extends ServiceResponseBuilder<C, B>> extends AbstractResponse.AbstractResponseBuilder<C, B> {

        private OverallStatus overallStatus;
        private Reconciliation reconciliation;
        private ResponseCardCircuitCollection cardCircuitCollection;
        private PreAuthorisationAdministration preAuthorisationAdministration;

        public B cardCircuitCollection(ResponseCardCircuitCollection cardCircuitCollection) {
            this.cardCircuitCollection = cardCircuitCollection;
            return self();
        }

        public B overallStatus(OverallStatus overallStatus) {
            this.overallStatus = overallStatus;
            return self();
        }

        public B preAuthorisationAdministration(PreAuthorisationAdministration preAuthorisationAdministration) {
            this.preAuthorisationAdministration = preAuthorisationAdministration;
            return self();
        }

        public B reconciliation(Reconciliation reconciliation) {
            this.reconciliation = reconciliation;
            return self();
        }

        /**
         * Includes the parent builder's text through super.toString(), so inherited fields are
         * listed before these sections.
         */
        @Override
        public String toString() {
            return "ServiceResponse.ServiceResponseBuilder(super=" + super.toString() + ", overallStatus=" + this.overallStatus
                    + ", reconciliation=" + this.reconciliation + ", cardCircuitCollection=" + this.cardCircuitCollection
                    + ", preAuthorisationAdministration=" + this.preAuthorisationAdministration + ")";
        }

        @Override
        public abstract C build();

        @Override
        protected abstract B self();

    }

    protected ServiceResponse(ServiceResponseBuilder<?, ?> ServiceResponseBuilder) {

        super(ServiceResponseBuilder);
        this.overallStatus = ServiceResponseBuilder.overallStatus;
        this.reconciliation = ServiceResponseBuilder.reconciliation;
        this.cardCircuitCollection = ServiceResponseBuilder.cardCircuitCollection;
        this.preAuthorisationAdministration = ServiceResponseBuilder.preAuthorisationAdministration;

    }

    public ServiceResponse() {
    }

    public ServiceResponse(OverallStatus overallStatus, Reconciliation reconciliation, ResponseCardCircuitCollection cardCircuitCollection, PreAuthorisationAdministration preAuthorisationAdministration) {
        this.overallStatus = overallStatus;
        this.reconciliation = reconciliation;
        this.cardCircuitCollection = cardCircuitCollection;
        this.preAuthorisationAdministration = preAuthorisationAdministration;
    }


    public OverallStatus overallStatus() {
        return this.overallStatus;
    }


    public Reconciliation reconciliation() {
        return this.reconciliation;
    }


    public ResponseCardCircuitCollection cardCircuitCollection() {
        return this.cardCircuitCollection;
    }


    public PreAuthorisationAdministration preAuthorisationAdministration() {
        return this.preAuthorisationAdministration;
    }

}
