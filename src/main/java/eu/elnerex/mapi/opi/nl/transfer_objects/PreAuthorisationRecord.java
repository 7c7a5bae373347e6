/*
 * Groups one pre-authorisation as read from XML: its private data, its tender and the terminal
 * response for it. All three elements are optional and there are no setters, so the fields are
 * filled from their annotated elements during unmarshalling.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;

// This annotation is for deserialization of the structure
@Root(name = "PreAuthorisationRecord")
public class PreAuthorisationRecord {

    @XmlElement(name = "PrivateData")
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;
    @XmlElement(name = "Tender")
    @Element(name = "Tender", required = false)
    private Tender tender;
    /**
     * The element is named Terminal, but it is bound to a TerminalResponse.
     */
    @XmlElement(name = "Terminal")
    @Element(name = "Terminal", required = false)
    private TerminalResponse terminal;

    public TerminalResponse terminal() {
        return terminal;
    }

    public Tender tender() {
        return tender;
    }

    public PrivateData privateData() {
        return privateData;
    }
}
