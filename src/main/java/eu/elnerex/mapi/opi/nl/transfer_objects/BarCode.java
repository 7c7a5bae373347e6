/*
 * Holds a barcode's optional Type attribute and element text as read from XML. It has no
 * accessors, so code never reads either value back.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * Barcode of an output given as text and type.
 */
public class BarCode {

    @XmlAttribute(name = "Type")
    @Attribute(name = "Type", required = false)
    private String type;

    @XmlValue
    @Text(required = false)
    private String text;

    /**
     * Only XML reading creates instances.
     */
    private BarCode() {
    }
}
