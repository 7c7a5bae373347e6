package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Element;

/**
 * Flexo section of a card service response; its Param carries the card UID.
 */
public class Flexo {

    @XmlElement(name = "Param")
    @Element(name = "Param", required = false)
    private Param param;

    private Flexo() {
    }

    public Param param() {
        return param;
    }
}
