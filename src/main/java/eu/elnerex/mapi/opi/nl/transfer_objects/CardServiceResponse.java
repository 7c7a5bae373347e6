/*
 * Read-only view of a parsed card service response. On top of what AbstractResponse holds, it maps
 * optional Terminal, Tender, OriginalHeader and Flexo children, and each accessor returns null
 * when the message omits that child.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlRootElement;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;

/**
 * The terminal's final answer to a card service request. Every element is optional.
 */
@XmlRootElement
@Root(name = "CardServiceResponse")
public class CardServiceResponse extends AbstractResponse {

    @XmlElement(name = "Terminal")
    @Element(name = "Terminal", required = false)
    private TerminalResponse terminal;

    @XmlElement(name = "Tender")
    @Element(name = "Tender", required = false)
    private Tender tender;

    @XmlElement(name = "OriginalHeader")
    @Element(name = "OriginalHeader", required = false)
    private OriginalHeader originalHeader;

    @XmlElement(name = "Flexo")
    @Element(name = "Flexo", required = false)
    private Flexo flexo;

    /**
     * There are no setters, so field values come only from parsing.
     */
    public CardServiceResponse() {
    }

    public TerminalResponse terminal() {
        return terminal;
    }

    public Tender tender() {
        return tender;
    }

    public OriginalHeader originalHeader() {
        return originalHeader;
    }

    public Flexo flexo() {
        return flexo;
    }
}
