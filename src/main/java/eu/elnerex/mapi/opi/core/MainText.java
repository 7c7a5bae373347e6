/*
 * Maps one element's body text together with its optional TextID and LanguageCode attributes, for
 * both XML binders. Each part may be missing, and its accessor then returns null.
 */
package eu.elnerex.mapi.opi.core;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * Main text of a customer display output.
 */
public class MainText {

    @XmlAttribute(name = "TextID")
    @Attribute(name = "TextID", required = false)
    private String textID;

    @XmlAttribute(name = "LanguageCode")
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    /**
     * The element body is bound here, so the text sits next to the attributes of the same element.
     */
    @XmlValue
    @Text(required = false)
    private String text;

    public MainText() {
    }

    public String text() {
        return text;
    }

    public String textID() {
        return textID;
    }

    public String languageCode() {
        return languageCode;
    }
}
