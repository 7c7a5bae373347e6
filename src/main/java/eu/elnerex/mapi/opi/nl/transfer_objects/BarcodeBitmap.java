/*
 * Holds a receipt barcode parsed from XML: two optional attributes and a nested BitmapData
 * element. Each is returned by its same-named accessor, or null when the message omits it.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;

/**
 * Barcode printed on the customer receipt.
 */
public class BarcodeBitmap {

    @XmlAttribute(name = "BarcodeType")
    @Attribute(name = "BarcodeType", required = false)
    private String barcodeType;

    @XmlAttribute(name = "BarcodeNr")
    @Attribute(name = "BarcodeNr", required = false)
    private String barcodeNr;

    @XmlElement(name = "BitmapData")
    @Element(name = "BitmapData", required = false)
    private BitmapData bitmapData;

    /**
     * Instances come only from XML reading, through this private constructor.
     */
    private BarcodeBitmap() {
    }

    public String barcodeType() {
        return barcodeType;
    }

    public String barcodeNr() {
        return barcodeNr;
    }

    public BitmapData bitmapData() {
        return bitmapData;
    }
}
