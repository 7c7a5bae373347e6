/*
 * Holds manually entered card data for Simple XML: ManualEntry as an attribute and PAN, expiry and
 * CVV2 as child elements. All of them are optional, and the class has no accessors, so the values
 * are set only through the constructor.
 */
package eu.elnerex.mapi.opi.de.payment;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;

/**
 * Card data typed in by hand, sent with a sale.
 */
public class CardValue {

    @Attribute(name = "ManualEntry", required = false)
    private Boolean manualEntry;

    @Element(name = "CardPAN", required = false)
    private String cardPan;

    @Element(name = "ExpiryDate", required = false)
    private String expiryDate;

    @Element(name = "CVV2", required = false)
    private String cvv2;

    public CardValue() {
    }

    public CardValue(Boolean manualEntry, String cardPan, String expiryDate, String cvv2) {
        this.manualEntry = manualEntry;
        this.cardPan = cardPan;
        this.expiryDate = expiryDate;
        this.cvv2 = cvv2;
    }
}
