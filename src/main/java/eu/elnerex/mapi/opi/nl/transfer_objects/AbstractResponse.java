/*
 * Holds the attributes and elements shared by the terminal's responses, annotated for two XML
 * libraries at once with the same names on each. Subclasses pass their builder to the protected
 * constructor, which copies every builder field. The no-argument constructor leaves all fields
 * null for a mapper to fill. The accessors return the stored values, except that the overall
 * result is returned as an OverallResultType.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;

/**
 * Common part of the terminal's final answers (ServiceResponse and CardServiceResponse).
 */
public abstract class AbstractResponse {

    /**
     * Every attribute and element here is marked required = false for Simple XML, so a response
     * missing any of them still parses and that field stays null.
     */
    @XmlAttribute(name = "RequestType")
    @Attribute(name = "RequestType", required = false)
    private String requestType;

    @XmlAttribute(name = "RequestID")
    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @XmlAttribute(name = "WorkstationID")
    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    /**
     * Stored as the raw string; overallResultType() converts it when read.
     */
    @XmlAttribute(name = "OverallResult")
    @Attribute(name = "OverallResult", required = false)
    private String overallResult;

    @XmlElement(name = "PrivateData")
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;

    /**
     * Null when the terminal sends no Diagnosis; the state machines check for null before reading
     * its parts.
     */
    @XmlElement(name = "Diagnosis")
    @Element(name = "Diagnosis", required = false)
    private Diagnosis diagnosis;

    /**
     * Self-typed builder: C is the response built and B the concrete builder, so each setter
     * returns B through self() and a chain keeps the subclass's own setters.
     */
    public static abstract class AbstractResponseBuilder<C extends AbstractResponse, B extends AbstractResponseBuilder<C, B>> {

        private String requestType;
        private String requestId;
        private String workstationId;
        private String overallResult;
        private PrivateData privateData;
        private Diagnosis diagnosis;

        public B requestType(String requestType) {
            this.requestType = requestType;
            return self();
        }

        public B requestId(String requestId) {
            this.requestId = requestId;
            return self();
        }

        public B workstationId(String workstationId) {
            this.workstationId = workstationId;
            return self();
        }

        public B overallResult(String overallResult) {
            this.overallResult = overallResult;
            return self();
        }

        public B privateData(PrivateData privateData) {
            this.privateData = privateData;
            return self();
        }

        public B diagnosis(Diagnosis diagnosis) {
            this.diagnosis = diagnosis;
            return self();
        }

        /**
         * Each concrete builder returns itself here, and build() creates the concrete response.
         */
        protected abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "AbstractResponse.AbstractResponseBuilder(requestType=" + this.requestType + ", requestId="
                    + this.requestId + ", workstationId=" + this.workstationId + ", overallResult="
                    + this.overallResult + ", privateData=" + this.privateData + ", diagnosis=" + this.diagnosis + ")";
        }
    }

    /**
     * Copies each builder field as it is; nothing is checked or defaulted here.
     */
    protected AbstractResponse(AbstractResponseBuilder<?, ?> b) {
        this.requestType = b.requestType;
        this.requestId = b.requestId;
        this.workstationId = b.workstationId;
        this.overallResult = b.overallResult;
        this.privateData = b.privateData;
        this.diagnosis = b.diagnosis;
    }

    protected AbstractResponse() {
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

    /**
     * An absent or unknown OverallResult counts as FAILURE, so callers reading value() always get
     * a result.
     */
    public OverallResultType overallResultType() {
        return OverallResultType.findByValue(overallResult).orElse(OverallResultType.FAILURE);
    }

    public PrivateData privateData() {
        return privateData;
    }

    public Diagnosis diagnosis() {
        return diagnosis;
    }
}
