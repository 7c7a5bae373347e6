/*
 * Reads the terminal's reply to a card service request and exposes its values through
 * PaymentResultConvertible. Simple XML fills the fields from CardValue, Tender/Authorisation,
 * Tender/TotalAmount, Terminal, OriginalHeader and repeated PrivateData elements, and most
 * accessors return a field as read. Hash data, card UID and cardholder authentication may sit in
 * any PrivateData entry, so they are found by scanning the entries in order. Key=value entries are
 * collected into a map that answerCode and eReceiptUrl query.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;
import hidden.org.simpleframework.xml.Path;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardServiceResponse extends Response implements PaymentResultConvertible {


    /**
     * CardPAN text under CardValue; cardPAN() falls back to it only when the Tender/Authorisation
     * CardPAN attribute is absent.
     */
    @Element(name = "CardValue/CardPAN", required = false)
    private String cardPan;

    @Path("CardValue/CardCircuit")
    @Text(required = false)
    private String cardCircuit;

    @Path("CardValue/ExpiryDate")
    @Text(required = false)
    private String expiryDate;

    @Attribute(name = "AcquirerID", required = false)
    @Path("Tender/Authorisation")
    private String acquirerId;

    @Attribute(name = "ActionCode", required = false)
    @Path("Tender/Authorisation")
    private String actionCode;

    @Attribute(name = "AuthorisationType", required = false)
    @Path("Tender/Authorisation")
    private String authorisationType;

    @Attribute(name = "ApprovalCode", required = false)
    @Path("Tender/Authorisation")
    private String approvalCode;

    @Attribute(name = "ElmeErrorCode", required = false)
    private String errorCode;

    @Attribute(name = "ElmeErrorText", required = false)
    private String errorText;

    /**
     * Preferred card number source in cardPAN().
     */
    @Path("Tender/Authorisation")
    @Attribute(name = "CardPAN", required = false)
    private String tenderAuthorisationCardPan;

    @Path("CardValue/Track1")
    @Text(required = false)
    private String track1;

    @Path("CardValue/Track2")
    @Text(required = false)
    private String track2;

    @Path("CardValue/Track3")
    @Text(required = false)
    private String track3;

    @Attribute(name = "Merchant", required = false)
    @Path("Tender/Authorisation")
    private String merchantId;



    @Attribute(name = "ReturnCode", required = false)
    @Path("Tender/Authorisation")
    private String returnCode;

    @Attribute(name = "ReceiptNumber", required = false)
    @Path("Tender/Authorisation")
    private String receiptNumber;

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "WorkStationID", required = false)
    protected String workstationId;

    @Attribute(name = "STAN", required = false)
    @Path("Terminal")
    private String stan;

    @Attribute(name = "TerminalID", required = false)
    @Path("Terminal")
    private String terminalId;

    @Attribute(name = "TimeStamp", required = false)
    @Path("Tender/Authorisation")
    private String timestamp;

    @Attribute(name = "Currency", required = false)
    @Path("Tender/TotalAmount")
    private String currency;

    /**
     * Total amount text parsed into a BigDecimal, paired with the currency code above.
     */
    @Path("Tender/TotalAmount")
    @Text(required = false)
    private BigDecimal value;

    @Element(name = "OriginalHeader", required = false)
    private OriginalHeader originalHeader;

    /**
     * All PrivateData children, read inline; it starts as an empty list so the scans below have
     * something to iterate when nothing is assigned.
     */
    @ElementList(entry = "PrivateData", inline = true, required = false, type = PrivateDataResponse.class)
    private List<PrivateDataResponse> privateData = new ArrayList<>();

    /**
     * Requires an OriginalHeader element; originalResult() is the accessor that tolerates its
     * absence.
     */
    @Override
    public String originalRequestId() {
        return originalHeader.requestID;
    }

    public OriginalHeader originalHeader() {
        return originalHeader;
    }

    @Override
    public BigDecimal value() {
        return value;
    }


    /**
     * Returns the hash data of the first PrivateData entry that has one and ignores later entries;
     * null means no entry had it. cardUID and cardHolderAuthentication follow the same pattern.
     */
    public String hashData() {
        String hashData = null;
        for (PrivateDataResponse privateDataResponse : privateData) {
            if (privateDataResponse.hashData() != null) {
                hashData = privateDataResponse.hashData();
                break;
            }
        }
        return hashData;
    }

    public String cardUID() {
        String cardUID = null;
        for (PrivateDataResponse privateDataResponse : privateData) {
            if (privateDataResponse.cardUID() != null) {
                cardUID = privateDataResponse.cardUID();
                break;
            }
        }
        return cardUID;
    }

    public String tenderAuthorisationCardPan() {
        return tenderAuthorisationCardPan;
    }

    /**
     * With both PANs present, the Tender/Authorisation value wins; with only CardValue/CardPAN,
     * that one is returned.
     */
    @Override
    public String cardPAN() {
        if (tenderAuthorisationCardPan != null)
            return tenderAuthorisationCardPan;
        return cardPan;
    }

    public String track1() {
        return track1;
    }

    public String track2() {
        return track2;
    }

    public String track3() { return track3; }


    @Override
    public String requestId() {
        return requestId;
    }

    @Override
    public String workstationId() {
        return workstationId;
    }

    @Override
    public String receiptNumber() {
        return receiptNumber;
    }

    @Override
    public String cardCircuit() {
        return cardCircuit;
    }

    @Override
    public String stan() {
        return stan;
    }

    @Override
    public String errorCode() {
        return errorCode;
    }

    @Override
    public String errorText() {
        return errorText;
    }

    @Override
    public String terminalId() {
        return terminalId;
    }

    @Override
    public String acquirerId() {
        return acquirerId;
    }

    @Override
    public String expiryDate() {
        return expiryDate;
    }

    @Override
    public String cardHolderAuthentication() {
        String cardHolderAuthentication = null;
        for (PrivateDataResponse privateDataResponse : privateData) {
            if (privateDataResponse.cardHolderAuthentication() != null) {
                cardHolderAuthentication = privateDataResponse.cardHolderAuthentication();
                break;
            }
        }
        return cardHolderAuthentication;
    }

    @Override
    public String timestamp() {
        return timestamp;
    }

    @Override
    public String actionCode() {
        return actionCode;
    }

    @Override
    public String returnCode() {
        return returnCode;
    }

    /**
     * privateDataKeyValuePairs returns null rather than an empty map, hence the check; the map is
     * rebuilt on each call. For example, an entry "answer-code=00" yields "00".
     */
    @Override
    public String answerCode() {
        if (privateDataKeyValuePairs() != null) {
            return privateDataKeyValuePairs().get("answer-code");
        }
        return null;
    }

    /**
     * Looks up the qr_code_as_url_string key, with the same null handling as answerCode.
     */
    @Override
    public String eReceiptUrl() {
        if (privateDataKeyValuePairs() != null) {
            return privateDataKeyValuePairs().get("qr_code_as_url_string");
        }
        return null;
    }


    /**
     * Returns the same value as cardCircuit().
     */
    @Deprecated
    public String card() {
        return cardCircuit;
    }

    @Override
    public String originalResult() {
        if (originalHeader == null)
            return null;
        return originalHeader.overallResult();
    }

    @Override
    public String merchantId() {
        return merchantId;
    }

    @Override
    public String authorisationType() {
        return authorisationType;
    }

    @Override
    public String approvalCode() {
        return approvalCode;
    }

    /**
     * Converts the ISO 4217 code text, for example "EUR" to the euro Currency; a code that
     * Currency.getInstance rejects yields null instead of an exception.
     */
    @Override
    public Currency currency() {
        if (currency == null) {
            return null;
        }

        try {
            return Currency.getInstance(currency);

        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    // Collects "key=value" private data entries; null when there are none
    public Map<String, String> privateDataKeyValuePairs() {
        // Each entry is split at the first '=' only, so "a=b=c" gives key "a" and value "b=c".
        // Every entry must contain '=' or data[1] is out of range, and for a duplicate key the
        // last value wins.
        HashMap<String, String> keyValuePairs = new HashMap<>();
        for (PrivateDataResponse privateDataResponse : privateData) {
            if (privateDataResponse.getKeyValue() != null) {
                String[] data = privateDataResponse.getKeyValue().split("=", 2);
                keyValuePairs.put(data[0], data[1]);
            }
        }
        if (keyValuePairs.entrySet().size() > 0)
            return keyValuePairs;
        return null;
    }

    @Override
    public String toString() {
        return "CardServiceResponse{" +
                "value=" + value +
                ", currency='" + currency + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorText='" + errorText + '\'' +
                ", tenderAuthorisationCardPan='" + tenderAuthorisationCardPan + '\'' +
                ", cardPan='" + cardPan + '\'' +
                ", cardCircuit=" + cardCircuit +
                ", expiryDate='" + expiryDate + '\'' +
                ", stan='" + stan + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", acquirerId='" + acquirerId + '\'' +
                ", actionCode='" + actionCode + '\'' +
                ", returnCode='" + returnCode + '\'' +
                ", receiptNumber='" + receiptNumber + '\'' +
                ", requestId='" + requestId + '\'' +
                ", workstationId='" + workstationId + '\'' +
                ", originalHeader=" + originalHeader +
                "} " + super.toString();
    }

    /**
     * Echo of the request this response answers. Its attributes use Simple XML's default
     * required=true, so when the element is present all four must be there.
     */
    @Root(name = "OriginalHeader")
    public static class OriginalHeader {

        @Attribute(name = "RequestID")
        private String requestID;

        @Attribute(name = "RequestType")
        private RequestType requestType;

        @Attribute(name = "WorkstationID")
        private String workstationID;

        @Attribute(name = "OverallResult")
        private String overallResult;

        public RequestType requestType() {
            return requestType;
        }

        public String workstationID() {
            return workstationID;
        }

        public String requestID() {
            return requestID;
        }

        public String overallResult() {
            return overallResult;
        }
    }
}
