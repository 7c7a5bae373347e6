package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.eReceipt.EReceiptUrlStatus;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * E-receipt link of a printer output: the element text is the URL, Status its state code.
 */
public class EReceipt {

    @XmlAttribute(name = "Status")
    @Attribute(name = "Status", required = false)
    private String status;

    @XmlValue
    @Text(required = false)
    private String url;

    private EReceipt() {
    }

    public String url() {
        return url;
    }

    public EReceiptUrlStatus status() {
        return EReceiptUrlStatus.findByValue(status);
    }
}
