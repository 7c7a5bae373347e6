/*
 * Holds the PrivateData block of a terminal response, with optional CardHolderAuthentication,
 * HashData and NFCData children. @Convert names PrivateDataResponseConverter to handle the
 * element. Accessors use the bare field name for both getting and setting, except keyValue.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.opi.de.payment.administration.NFCData;
import eu.elnerex.mapi.opi.de.payment.convert.PrivateDataResponseConverter;

import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.convert.Convert;

@Root(name = "PrivateData")
@Convert(PrivateDataResponseConverter.class)
public class PrivateDataResponse {

    @Element(name = "CardHolderAuthentication", required = false)
    private String cardHolderAuthentication;

    @Element(name = "HashData", required = false)
    private String hashData;

    @Element(name = "NFCData", required = false)
    private NFCData nfcData;

    /**
     * Has no XML annotation, so it holds a value only once setKeyValue is called.
     */
    private String keyValue;

    public String hashData() {
        return hashData;
    }

    /**
     * Returns the UID inside NFCData, or null when no NFCData is present.
     */
    public String cardUID() {
        return nfcData != null ? nfcData.UID : null;
    }

    public void hashData(String hashData) {
        this.hashData = hashData;
    }

    public String cardHolderAuthentication() {
        return cardHolderAuthentication;
    }

    public void cardHolderAuthentication(String cardHolderAuthentication) {
        this.cardHolderAuthentication = cardHolderAuthentication;
    }

    public void nfcData(NFCData nfcData) {
        this.nfcData = nfcData;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
