/*
 * Represents one line of text with optional MenuItem, Height and Width attributes; the text itself
 * is the element's content. The one-argument constructor fills Height and Width with Single, and
 * the three-argument one takes them as given. No constructor sets MenuItem, so it is only filled
 * when read from XML.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

public class TextLine {

    @XmlAttribute(name = "MenuItem")
    @Attribute(name = "MenuItem", required = false)
    private String menuItem;

    @XmlValue
    @Text(required = false)
    private String text;

    @XmlAttribute(name = "Height")
    @Attribute(name = "Height", required = false)
    private String height;

    @XmlAttribute(name = "Width")
    @Attribute(name = "Width", required = false)
    private String width;

    public String height() {
        return this.height;
    }

    public String width() {
        return this.width;
    }


    public String menuItem() {
        return this.menuItem;
    }


    public String text() {
        return this.text;
    }

    private TextLine() {
    }

    /**
     * A line built this way is written with both size attributes set to Single.
     */
    public TextLine(String text) {
        this.text = text;
        this.height = "Single";
        this.width = "Single";
    }

    public TextLine(String text, String height, String width) {
        this.text = text;
        this.width = width;
        this.height = height;
    }

}
