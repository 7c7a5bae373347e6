/*
 * Models a ServiceRequest root element that adds an optional Target string to the fields of its
 * parent request type, and offers a builder that subclasses can extend. builder() returns the
 * concrete implementation, and each setter returns self() so the subtype is kept through a chain.
 * build() then calls the protected constructor, which lets the parent copy its fields first and
 * then copies Target.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlRootElement;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;

@XmlRootElement
@Root(name = "ServiceRequest")
public class ServiceRequest extends AbstractServiceRequest {

    @XmlElement(name = "Target")
    @Element(name = "Target", required = false)
    private String target;

    public static ServiceRequestBuilder<?, ?> builder() {
        return new ServiceRequestBuilderImpl();
    }

    static final class ServiceRequestBuilderImpl extends ServiceRequestBuilder<ServiceRequest, ServiceRequestBuilderImpl> {

        private ServiceRequestBuilderImpl() {
        }

        @Override
        protected final ServiceRequestBuilderImpl self() {
            return this;
        }

        @Override
        public final ServiceRequest build() {
            return new ServiceRequest(this);
        }
    }

    /**
     * The generic pair C and B lets subclasses extend this builder while chained setters still
     * return the most specific builder type.
     */
    public static abstract class ServiceRequestBuilder<C extends ServiceRequest, B extends ServiceRequestBuilder<C, B>> extends AbstractServiceRequest.AbstractServiceRequestBuilder<C, B> {

        private String target;

        public B target(String target) {
            this.target = target;
            return self();
        }

        @Override
        public String toString() {
            return "ServiceRequest.ServiceRequestBuilder(super=" + super.toString() + ", target=" + this.target + ")";
        }

        @Override
        public abstract C build();

        @Override
        protected abstract B self();

    }

    protected ServiceRequest(ServiceRequestBuilder<?, ?> ServiceRequestBuilder) {

        super(ServiceRequestBuilder);

        this.target = ServiceRequestBuilder.target;

    }

    public ServiceRequest() {
    }

    public ServiceRequest(String target) {
        this.target = target;
    }

    /**
     * Maps the stored Target text to an enum constant by exact, case-sensitive match. If the text
     * is null or matches no constant, Optional.get throws NoSuchElementException.
     */
    public TargetType targetType() {
        return TargetType.findByValue(this.target).get();
    }
}
