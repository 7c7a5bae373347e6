/*
 * Maps one optional Type attribute and element text to and from XML for both JAXB and Simple XML.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;

/**
 * One text line of an e-receipt additional text, with an optional type.
 */
@Root(name = "Text")
public class AdditionalText {

    @XmlAttribute(name = "Type")
    @Attribute(name = "Type", required = false)
    private String type;

    @XmlValue
    @Text(required = false)
    private String text;

    /**
     * The XML libraries use this private constructor when reading.
     */
    private AdditionalText() {
    }

    /**
     * Both values are stored as given, and a null type leaves the Type attribute out when written.
     */
    public AdditionalText(String text, String type) {
        this.text = text;
        this.type = type;
    }
}
