/*
 * Shared header of the outgoing requests, with each name declared for both JAXB-style and Simple
 * XML mapping. Concrete requests hand their builder to the protected constructor, which copies the
 * fields and settles the request id. Only RequestType lacks required = false for Simple XML;
 * everything else may be left out.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;

/**
 * Common header of the requests the POS sends (ServiceRequest and CardServiceRequest). A request
 * whose builder never set a request id gets a generated one, because replies are matched on it.
 */
public abstract class AbstractServiceRequest {

    /**
     * The only field without required = false, so Simple XML treats it as mandatory.
     */
    @XmlAttribute(name = "RequestType")
    @Attribute(name = "RequestType")
    private String requestType;

    @XmlAttribute(name = "RequestID")
    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @XmlAttribute(name = "WorkstationID")
    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @XmlElement(name = "POSdata")
    @Element(name = "POSdata", required = false)
    private PosData posData;

    @XmlElement(name = "PrivateData")
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;

    public static abstract class AbstractServiceRequestBuilder<C extends AbstractServiceRequest, B extends AbstractServiceRequestBuilder<C, B>> {

        private String requestType;
        /**
         * Records whether requestId() was called at all, so an explicit id is kept even when it is
         * null.
         */
        private boolean requestIdSet;
        private String requestId;
        private String workstationId;
        private PosData posData;
        private PrivateData privateData;

        public B requestType(String requestType) {
            this.requestType = requestType;
            return self();
        }

        public B requestId(String requestId) {
            this.requestId = requestId;
            this.requestIdSet = true;
            return self();
        }

        public B workstationId(String workstationId) {
            this.workstationId = workstationId;
            return self();
        }

        public B posData(PosData posData) {
            this.posData = posData;
            return self();
        }

        public B privateData(PrivateData privateData) {
            this.privateData = privateData;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "AbstractServiceRequest.AbstractServiceRequestBuilder(requestType=" + this.requestType
                    + ", requestId=" + this.requestId + ", workstationId=" + this.workstationId + ", posData="
                    + this.posData + ", privateData=" + this.privateData + ")";
        }
    }

    protected AbstractServiceRequest(AbstractServiceRequestBuilder<?, ?> b) {
        this.requestType = b.requestType;
        // Example: a builder that never called requestId gets Id.generate(); requestId("abc")
        // keeps "abc", and requestId(null) keeps null.
        this.requestId = b.requestIdSet ? b.requestId : Id.generate();
        this.workstationId = b.workstationId;
        this.posData = b.posData;
        this.privateData = b.privateData;
    }

    /**
     * Leaves every field null, the request id included, because no id is generated on this path.
     */
    protected AbstractServiceRequest() {
    }

    public String requestType() {
        return requestType;
    }

    public String requestId() {
        return requestId;
    }

    public String workstationId() {
        return workstationId;
    }

    public PosData posData() {
        return posData;
    }

    public PrivateData privateData() {
        return privateData;
    }
}
