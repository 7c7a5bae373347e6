/*
 * Carries one named parameter from XML: the Name attribute and the element's text content, which
 * is held as cardUID. With no setters, the fields are filled through their annotations when XML is
 * unmarshalled.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

public class Param {

    @XmlAttribute(name = "Name", required = false)
    @Attribute(name = "Name", required = false)
    private String name;

    @XmlValue
    @Text(required = false)
    private String cardUID;

    public String name() {
        return this.name;
    }

    public String cardUID() {
        return cardUID;
    }

}
