/*
 * Holds a decline diagnosis parsed from XML as three optional string attributes: Module and the
 * host and terminal decline reasons. Each accessor returns null when its attribute is missing.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

/**
 * Why a request was declined, as reported by the terminal.
 */
public class Diagnosis {

    @XmlAttribute(name = "Module")
    @Attribute(name = "Module", required = false)
    private String module;

    @XmlAttribute(name = "HostDeclineReason")
    @Attribute(name = "HostDeclineReason", required = false)
    private String hostDeclineReason;

    @XmlAttribute(name = "TerminalDeclineReason")
    @Attribute(name = "TerminalDeclineReason", required = false)
    private String terminalDeclineReason;

    /**
     * Private, so instances come only from XML reading.
     */
    private Diagnosis() {
    }

    public String module() {
        return module;
    }

    public String hostDeclineReason() {
        return hostDeclineReason;
    }

    public String terminalDeclineReason() {
        return terminalDeclineReason;
    }
}
