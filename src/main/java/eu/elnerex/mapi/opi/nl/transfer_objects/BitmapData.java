/*
 * Holds encoded image data parsed from XML, with the BitmapHash attribute beside the element text.
 * Both BarcodeBitmap and LogoBitmap hold it as their BitmapData child.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * Encoded bitmap of a logo or barcode (element text) with its hash.
 */
public class BitmapData {

    @XmlAttribute(name = "BitmapHash")
    @Attribute(name = "BitmapHash", required = false)
    private String bitmapHash;

    @XmlValue
    @Text(required = false)
    private String bitmapData;

    /**
     * Private, so instances come only from XML reading.
     */
    private BitmapData() {
    }

    public String bitmapData() {
        return bitmapData;
    }

    public String bitmapHash() {
        return bitmapHash;
    }
}
