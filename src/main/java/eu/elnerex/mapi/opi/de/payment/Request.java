/*
 * Models the shared attributes and elements of an XML request in the IXRetail namespace, mapped
 * with Simple XML annotations. A generic Builder lets subclass builders set the shared fields and
 * still return their own type for chaining. POSData, with its own builder, carries the
 * point-of-sale block. RequestType is the only required attribute; requestId, elmePath and
 * requestType have no Builder setter.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.Money;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Namespace;
import hidden.org.simpleframework.xml.NamespaceList;
import hidden.org.simpleframework.xml.Path;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

/**
 * Declares the namespace on the root element with no prefix, so it acts as the default namespace
 * for the request.
 */
@NamespaceList(@Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace"))
@Root
public class Request {

    @Element(name = "Agent", required = false)
    protected String agent;

    /**
     * amount and currency share the TotalAmount path, so they form one element, e.g. <TotalAmount
     * Currency="EUR">12.50</TotalAmount>.
     */
    @Path("TotalAmount")
    @Text(required = false)
    protected BigDecimal amount;

    @Attribute(name = "Currency", required = false)
    @Path("TotalAmount")
    protected Currency currency;

    @Attribute(name = "ElmePath", required = false)
    protected String elmePath;

    @Attribute(name = "ElmeTunnelCallback", required = false)
    protected String elmeTunnelCallback;

    @Element(name = "POSdata", required = false)
    protected POSData posData;

    @Element(name = "PrivateData", required = false)
    protected PrivateData privateData;

    @Attribute(name = "RequestID", required = false)
    protected String requestId;

    /**
     * Required, so it must be set before serialization; the Builder has no method for it.
     */
    @Attribute(name = "RequestType")
    protected RequestType requestType;

    @Attribute(name = "WorkStationID", required = false)
    protected String workStationID;

    /**
     * B is the concrete builder type returned by each setter and C is the request being filled.
     * The (B) this cast is unchecked, so a subclass must declare itself as B, or chaining fails
     * with ClassCastException at the call site.
     */
    public static class Builder<B, C extends Request> {
        protected C instance;

        public Builder(C instance) {
            this.instance = instance;
        }

        public B elmeTunnelCallback(String elmeTunnelCallback) {
            instance.elmeTunnelCallback = elmeTunnelCallback;
            return (B) this;
        }

        public B workStationID(String workStationID) {
            instance.workStationID = workStationID;
            return (B) this;
        }

        public B posData(POSData posData) {
            instance.posData = posData;
            return (B) this;
        }

        public B privateData(PrivateData privateData) {
            instance.privateData = privateData;
            return (B) this;
        }

        /**
         * A null Money changes nothing; otherwise value and currency are copied from it together,
         * so both come from the same Money.
         */
        public B amount(Money amount) {
            if (amount != null) {
                instance.amount = amount.value();
                instance.currency = amount.currency();
            }
            return (B) this;
        }

        public B agent(String agent) {
            instance.agent = agent;
            return (B) this;
        }

    }

    /**
     * Point-of-sale details sent as POSdata. POSTimeStamp and UsePreselectedCard are required
     * elements, the amounts and merchant reference are optional, and LanguageCode is an optional
     * attribute.
     */
    public static class POSData {

        @Element(name = "POSTimeStamp")
        private String timestamp;

        /**
         * Primitive, so it is always written and defaults to false.
         */
        @Element(name = "UsePreselectedCard")
        private boolean usePreSelectedCard;

        @Element(name = "TipAmount", required = false)
        private BigDecimal tipAmount;

        @Element(name = "CashBackAmount", required = false)
        private BigDecimal cashBackAmount;

        @Element(name = "MerchantReference", required = false)
        private String merchantReference;

        @Attribute(name = "LanguageCode", required = false)
        private String languageCode;

        /**
         * Current local time to the second, with no zone or milliseconds; a new SimpleDateFormat
         * is made on each call.
         */
        private static String defaultTimestamp() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        }

        public static POSDataBuilder builder() {
            return new POSDataBuilder();
        }

        public void setCashBackAmount(BigDecimal cashBackAmount) {
            this.cashBackAmount = cashBackAmount;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public void setMerchantReference(String merchantReference) {
            this.merchantReference = merchantReference;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setTipAmount(BigDecimal tipAmount) {
            this.tipAmount = tipAmount;
        }

        public void setUsePreSelectedCard(boolean usePreSelectedCard) {
            this.usePreSelectedCard = usePreSelectedCard;
        }

        /**
         * Stores every value as given, including a null timestamp.
         */
        public POSData(String timestamp, boolean usePreSelectedCard, BigDecimal tipAmount, BigDecimal cashBackAmount, String merchantReference, String languageCode) {
            this.timestamp = timestamp;
            this.usePreSelectedCard = usePreSelectedCard;
            this.tipAmount = tipAmount;
            this.cashBackAmount = cashBackAmount;
            this.merchantReference = merchantReference;
            this.languageCode = languageCode;
        }

        /**
         * Fills the timestamp with the current time; the other fields keep Java defaults.
         */
        public POSData() {
            this.timestamp = defaultTimestamp();
        }

        public String getTimestamp() {
            return timestamp;
        }

        public boolean isUsePreSelectedCard() {
            return usePreSelectedCard;
        }

        public BigDecimal getTipAmount() {
            return tipAmount;
        }

        public BigDecimal getCashBackAmount() {
            return cashBackAmount;
        }

        public String getMerchantReference() {
            return merchantReference;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        /**
         * Shows only the timestamp and the card flag, not the amounts, reference or language.
         */
        @Override
        public String toString() {
            return "POSData{" +
                    "timestamp=" + timestamp +
                    ", usePreselectedCard=" + usePreSelectedCard +
                    '}';
        }

        /**
         * Fields start at Java defaults; timestampSet records whether timestamp was called at all.
         */
        public static class POSDataBuilder {
            private String timestampValue;
            private boolean usePreSelectedCard;
            private BigDecimal tipAmount;
            private BigDecimal cashBackAmount;
            private String merchantReference;
            private String languageCode;
            private boolean timestampSet;

            /**
             * Package-private; outside code gets a builder through POSData.builder().
             */
            POSDataBuilder() {
            }

            /**
             * Calling timestamp(null) and then build gives a null timestamp, while never calling
             * timestamp gives the current time.
             */
            public POSData build() {
                String timestamp = timestampValue;
                if (!this.timestampSet) {
                    timestamp = POSData.defaultTimestamp();
                }
                return new POSData(timestamp, usePreSelectedCard, tipAmount, cashBackAmount, merchantReference, languageCode);
            }

            public POSDataBuilder cashBackAmount(BigDecimal cashBackAmount) {
                this.cashBackAmount = cashBackAmount;
                return this;
            }

            public POSDataBuilder languageCode(String languageCode) {
                this.languageCode = languageCode;
                return this;
            }

            public POSDataBuilder merchantReference(String merchantReference) {
                this.merchantReference = merchantReference;
                return this;
            }

            public POSDataBuilder timestamp(String timestamp) {
                this.timestampValue = timestamp;
                this.timestampSet = true;
                return this;
            }

            public POSDataBuilder tipAmount(BigDecimal tipAmount) {
                this.tipAmount = tipAmount;
                return this;
            }

            @Override
            public String toString() {
                // Lists every builder field except timestampSet.
                return "Request.POSData.POSDataBuilder(timestamp$value=" + this.timestampValue + ", usePreSelectedCard=" + this.usePreSelectedCard + ", tipAmount=" + this.tipAmount + ", cashBackAmount=" + this.cashBackAmount + ", merchantReference=" + this.merchantReference + ", languageCode=" + this.languageCode + ")";
            }

            public POSDataBuilder usePreSelectedCard(boolean usePreSelectedCard) {
                this.usePreSelectedCard = usePreSelectedCard;
                return this;
            }
        }
    }
}
