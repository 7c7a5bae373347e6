/*
 * Holds a receipt logo parsed from XML: its Name attribute and a BitmapData child, each returned
 * as null by its accessor when the message omits it.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;

/**
 * Logo printed on the customer receipt.
 */
public class LogoBitmap {

    @XmlAttribute(name = "Name")
    @Attribute(name = "Name", required = false)
    private String name;

    @XmlElement(name = "BitmapData")
    @Element(name = "BitmapData", required = false)
    private BitmapData bitmapData;

    /**
     * Private, so instances come only from XML reading.
     */
    private LogoBitmap() {
    }

    public String name() {
        return name;
    }

    public BitmapData bitmapData() {
        return bitmapData;
    }
}
