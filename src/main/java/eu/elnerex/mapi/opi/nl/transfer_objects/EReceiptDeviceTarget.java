/*
 * Target device for an e-receipt additional text, written as element text with an optional Copies
 * attribute.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * Device an e-receipt additional text goes to; the element text is the device's wire name.
 */
public class EReceiptDeviceTarget {

    @XmlAttribute(name = "Copies")
    @Attribute(name = "Copies", required = false)
    private String copies;

    @XmlValue
    @Text(required = false)
    private String deviceTarget;

    private EReceiptDeviceTarget() {
    }

    /**
     * The wire name is the device's toString, so deviceTarget must not be null. Copies stays a
     * string and may be null, which omits the attribute.
     */
    public EReceiptDeviceTarget(DeviceTarget deviceTarget, String copies) {
        this.deviceTarget = deviceTarget.toString();
        this.copies = copies;
    }
}
