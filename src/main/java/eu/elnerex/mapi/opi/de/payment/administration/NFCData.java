package eu.elnerex.mapi.opi.de.payment.administration;

import hidden.org.simpleframework.xml.Element;

/**
 * NFC card data: the Mifare UID in a reply, or in a card read request the flag asking for it.
 */
public class NFCData {

    @Element(name = "UID", required = false)
    public String UID;

    public NFCData() {
    }

    public NFCData(String uid) {
        this.UID = uid;
    }

    public NFCData(Boolean requestUid) {
        this.UID = String.valueOf(requestUid);
    }
}
