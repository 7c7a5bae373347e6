/*
 * Holds the terminal identification parsed from XML as SerialNumber and TerminalID attributes;
 * only the terminal ID has an accessor.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

/**
 * Identification of the terminal in a status response.
 */
public class Identification {

    @XmlAttribute(name = "SerialNumber")
    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    @XmlAttribute(name = "TerminalID")
    @Attribute(name = "TerminalID", required = false)
    private String terminalId;

    /**
     * Public so the XML readers can create it.
     */
    public Identification() {
    }

    public String terminalId() {
        return terminalId;
    }
}
