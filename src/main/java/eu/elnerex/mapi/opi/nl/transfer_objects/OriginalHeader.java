/*
 * Holds the RequestID and OverallResult attributes of the original request's header as parsed from
 * XML. Both stay strings and are null when absent.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

/**
 * Header of the original request a repeated response refers to.
 */
public class OriginalHeader {

    @XmlAttribute(name = "RequestID")
    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @XmlAttribute(name = "OverallResult")
    @Attribute(name = "OverallResult", required = false)
    private String overallResult;

    /**
     * Private, so instances come only from XML reading.
     */
    private OriginalHeader() {
    }

    public String requestId() {
        return requestId;
    }

    public String overallResult() {
        return overallResult;
    }
}
