/*
 * Carries the TerminalID and STAN attributes of a terminal response element as strings. They are
 * set either by the public two-argument constructor or by the XML binders through the private
 * no-argument constructor.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

public class TerminalResponse {

    @XmlAttribute(name = "TerminalID")
    @Attribute(name = "TerminalID", required = false)
    private String terminalId;

    @XmlAttribute(name = "STAN")
    @Attribute(name = "STAN", required = false)
    private String stan;

    private TerminalResponse() {
    }

    private TerminalResponse(String value) {
    }

    public TerminalResponse(String terminalId, String stan) {
        this.terminalId = terminalId;
        this.stan = stan;
    }

    public String terminalId() {
        return this.terminalId;
    }

    public String stan() {
        return this.stan;
    }

}
