/*
 * Holds the parameters of one payment request as a value object that can only be created through
 * its generic builder. builder() returns a PaymentBuilderImpl whose setters store each value and
 * return self(); build() then passes the builder to the protected constructor, which copies every
 * field over. The request id and socket mode get defaults only when their setters were never
 * called, and a missing type makes construction fail. After construction the object offers
 * accessors, a toString of all fields, and checkAmountNotNullAndPositive, which judges the amount
 * against the payment type.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardCircuitCollectionRequest;
import eu.elnerex.mapi.core.api.request.CardInformation;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.receipt.AdditionalReceiptTextRequest;
import eu.elnerex.mapi.core.util.Id;

import hidden.net.jcip.annotations.Immutable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

@Immutable
public class Payment {

    /**
     * Holds either the caller's value or a freshly generated id; both id() and requestId() return
     * it.
     */
    private String requestId;
    /**
     * Holds either the builder's value or SINGLE when socketMode(...) was never called on the
     * builder.
     */
    private SocketMode socketMode;
    /**
     * Never null once constructed, because the constructor rejects a null type.
     */
    private final Type type;
    private final Money amount;
    private final Money tipAmount;
    private final Money cashBackAmount;
    private final String transactionId;
    private final String lastReceiptNumber;
    private final String merchantReference;
    private final String merchantReferenceIdentifier;
    private final String approvalCode;
    private final RequestType originalTransactionRequestType;
    private final String additionalHostData;
    private final CardCircuit cardCircuit;
    private final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;
    private final List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList;
    private final GermanEichrecht germanEichrecht;
    private final String posTimestamp;
    private final CardInformation cardInformation;
    private final String voiceReferralAID;
    private final String paymentCorrelationId;
    private final CardCircuitCollectionRequest cardCircuitCollectionRequest;
    private final Integer referenceNumber;

    /**
     * Called once per instance, so each Payment built without an explicit id gets its own
     * Id.generate() value.
     */
    private static String defaultRequestId() {
        return Id.generate();
    }

    private static SocketMode defaultSocketMode() {
        return SocketMode.SINGLE;
    }

    /**
     * Returns true when the amount is unusable for this type. For any type other than VOID,
     * GIFT_CARD_BALANCE and ACTIVATE_RECHARGE_GIFT_CARD, the result is true if the amount is null,
     * its value is null, or its value is zero or below. Examples: a SALE with 0 gives true, a SALE
     * with 12.50 gives false, and a VOID with no amount gives false. The null checks run left to
     * right, so value() is only called on a non-null Money.
     */
    public boolean checkAmountNotNullAndPositive() {
        //void & gift card balance does not need an amount
        return !Type.VOID.equals(this.type()) && !Type.GIFT_CARD_BALANCE.equals(this.type())
                && !Type.ACTIVATE_RECHARGE_GIFT_CARD.equals(this.type())
                && (this.amount() == null || this.amount().value() == null || this.amount().value().compareTo(BigDecimal.ZERO) <= 0);
    }

    /**
     * Returns the same stored list reference as eReceiptAdditionalTextRequestList(); it is kept
     * under two accessor names.
     */
    public List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequests(){
        return eReceiptAdditionalTextRequestList;
    }

    /**
     * Returns the same value as requestId().
     */
    public String id() {
        return requestId;
    }

    /**
     * Lists the kinds of operation that can be requested; checkAmountNotNullAndPositive exempts
     * three of these constants from its amount rule.
     */
    public enum Type {
        SALE,
        REFUND,
        PREAUTHORIZATION,
        EXTENDED_PREAUTHORIZATION,
        FINANCIAL_ADVICE,
        EXTENDED_FINANCIAL_ADVICE,
        CARD_CIRCUIT,
        VOID,
        RESERVATION,
        AUTHORISATION_BY_VOICE,
        AUTHORISE,
        CAPTURE,
        GIFT_CARD_BALANCE,
        ACTIVATE_RECHARGE_GIFT_CARD


    }

    /**
     * Copies every builder field. requestIdSet and socketModeSet tell "never called" apart from
     * "called with null": requestId(null) leaves the id null, while skipping that call generates
     * one. The type check here catches a builder on which type(...) was never called, since that
     * setter already rejects null. The lists are stored as the builder holds them, with no copy
     * made.
     */
    protected Payment(PaymentBuilder<?, ?> b) {
        this.requestId = b.requestIdSet ? b.requestIdValue : defaultRequestId();
        this.type = b.type;
        Objects.requireNonNull(this.type, "type is marked non-null but is null");
        this.amount = b.amount;
        this.tipAmount = b.tipAmount;
        this.cashBackAmount = b.cashBackAmount;
        this.transactionId = b.transactionId;
        this.lastReceiptNumber = b.lastReceiptNumber;
        this.merchantReference = b.merchantReference;
        this.merchantReferenceIdentifier = b.merchantReferenceIdentifier;
        this.approvalCode = b.approvalCode;
        this.originalTransactionRequestType = b.originalTransactionRequestType;
        this.additionalHostData = b.additionalHostData;
        this.socketMode = b.socketModeSet ? b.socketModeValue : defaultSocketMode();
        this.cardCircuit = b.cardCircuit;
        this.eReceiptAdditionalTextRequestList = b.eReceiptAdditionalTextRequestList;
        this.additionalReceiptTextRequestList = b.additionalReceiptTextRequestList;
        this.germanEichrecht = b.germanEichrecht;
        this.posTimestamp = b.posTimestamp;
        this.cardInformation = b.cardInformation;
        this.voiceReferralAID = b.voiceReferralAID;
        this.paymentCorrelationId = b.paymentCorrelationId;
        this.cardCircuitCollectionRequest = b.cardCircuitCollectionRequest;
        this.referenceNumber = b.referenceNumber;
    }

    /**
     * Each call returns a new, empty builder, so values set on one builder never leak into
     * another.
     */
    public static PaymentBuilder<?, ?> builder() {
        return new PaymentBuilderImpl();
    }

    /**
     * Builds the text through the accessors, so every field, including nested objects and lists,
     * prints with its own toString.
     */
    @Override
    public String toString() {
        return "Payment(requestId=" + this.requestId() + ", type=" + this.type() + ", amount=" + this.amount()
                + ", tipAmount=" + this.tipAmount() + ", cashBackAmount=" + this.cashBackAmount()
                + ", transactionId=" + this.transactionId() + ", lastReceiptNumber=" + this.lastReceiptNumber()
                + ", merchantReference=" + this.merchantReference() + ", merchantReferenceIdentifier="
                + this.merchantReferenceIdentifier() + ", approvalCode=" + this.approvalCode()
                + ", originalTransactionRequestType=" + this.originalTransactionRequestType()
                + ", additionalHostData=" + this.additionalHostData() + ", socketMode=" + this.socketMode()
                + ", cardCircuit=" + this.cardCircuit() + ", eReceiptAdditionalTextRequestList="
                + this.eReceiptAdditionalTextRequestList() + ", additionalReceiptTextRequestList="
                + this.additionalReceiptTextRequestList() + ", germanEichrecht=" + this.germanEichrecht()
                + ", posTimestamp=" + this.posTimestamp() + ", cardInformation=" + this.cardInformation()
                + ", voiceReferralAID=" + this.voiceReferralAID() + ", paymentCorrelationId="
                + this.paymentCorrelationId() + ", cardCircuitCollectionRequest="
                + this.cardCircuitCollectionRequest() + ", referenceNumber=" + this.referenceNumber() + ")";
    }

    public String requestId() {
        return requestId;
    }

    public Type type() {
        return type;
    }

    public Money amount() {
        return amount;
    }

    public Money tipAmount() {
        return tipAmount;
    }

    public Money cashBackAmount() {
        return cashBackAmount;
    }

    public String transactionId() {
        return transactionId;
    }

    public String lastReceiptNumber() {
        return lastReceiptNumber;
    }

    public String merchantReference() {
        return merchantReference;
    }

    public String merchantReferenceIdentifier() {
        return merchantReferenceIdentifier;
    }

    public String approvalCode() {
        return approvalCode;
    }

    public RequestType originalTransactionRequestType() {
        return originalTransactionRequestType;
    }

    public String additionalHostData() {
        return additionalHostData;
    }

    public SocketMode socketMode() {
        return socketMode;
    }

    public CardCircuit cardCircuit() {
        return cardCircuit;
    }

    public List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList() {
        return eReceiptAdditionalTextRequestList;
    }

    public List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList() {
        return additionalReceiptTextRequestList;
    }

    public GermanEichrecht germanEichrecht() {
        return germanEichrecht;
    }

    public String posTimestamp() {
        return posTimestamp;
    }

    public CardInformation cardInformation() {
        return cardInformation;
    }

    public String voiceReferralAID() {
        return voiceReferralAID;
    }

    public String paymentCorrelationId() {
        return paymentCorrelationId;
    }

    public CardCircuitCollectionRequest cardCircuitCollectionRequest() {
        return cardCircuitCollectionRequest;
    }

    public Integer referenceNumber() {
        return referenceNumber;
    }

    /**
     * A self-typed builder: C is the product and B is the concrete builder. Setters inherited by a
     * subclass builder therefore still return that subclass type, and chaining keeps access to its
     * extra setters. Setters may be called in any order or repeated, and the last value wins.
     */
    public static abstract class PaymentBuilder<C extends Payment, B extends PaymentBuilder<C, B>> {
        private String additionalHostData;
        private List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList;
        private Money amount;
        private String approvalCode;
        private CardCircuit cardCircuit;
        private CardCircuitCollectionRequest cardCircuitCollectionRequest;
        private CardInformation cardInformation;
        private Money cashBackAmount;
        private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;
        private GermanEichrecht germanEichrecht;
        private String lastReceiptNumber;
        private String merchantReference;
        private String merchantReferenceIdentifier;
        private RequestType originalTransactionRequestType;
        private String paymentCorrelationId;
        private String posTimestamp;
        private Integer referenceNumber;
        /**
         * Set by requestId(...) so the constructor can tell an explicit value, even null, from an
         * unset one.
         */
        private boolean requestIdSet;
        private String requestIdValue;
        /**
         * Plays the same role as requestIdSet, but for socketMode.
         */
        private boolean socketModeSet;
        private SocketMode socketModeValue;
        private Money tipAmount;
        private String transactionId;
        private Type type;
        private String voiceReferralAID;

        @Override
        public String toString() {
            // Prints the raw requestIdValue and socketModeValue, so an unset id or mode appears as
            // null here even though build() would fill in defaults.
            return "Payment.PaymentBuilder(requestId$value=" + this.requestIdValue + ", type=" + this.type
                    + ", amount=" + this.amount + ", tipAmount=" + this.tipAmount + ", cashBackAmount="
                    + this.cashBackAmount + ", transactionId=" + this.transactionId + ", lastReceiptNumber="
                    + this.lastReceiptNumber + ", merchantReference=" + this.merchantReference
                    + ", merchantReferenceIdentifier=" + this.merchantReferenceIdentifier + ", approvalCode="
                    + this.approvalCode + ", originalTransactionRequestType=" + this.originalTransactionRequestType
                    + ", additionalHostData=" + this.additionalHostData + ", socketMode$value="
                    + this.socketModeValue + ", cardCircuit=" + this.cardCircuit
                    + ", eReceiptAdditionalTextRequestList=" + this.eReceiptAdditionalTextRequestList
                    + ", additionalReceiptTextRequestList=" + this.additionalReceiptTextRequestList
                    + ", germanEichrecht=" + this.germanEichrecht + ", posTimestamp=" + this.posTimestamp
                    + ", cardInformation=" + this.cardInformation + ", voiceReferralAID=" + this.voiceReferralAID
                    + ", paymentCorrelationId=" + this.paymentCorrelationId + ", cardCircuitCollectionRequest="
                    + this.cardCircuitCollectionRequest + ", referenceNumber=" + this.referenceNumber + ")";
        }

        public B additionalHostData(String additionalHostData) {
            this.additionalHostData = additionalHostData;
            return self();
        }

        public B additionalReceiptTextRequestList(List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList) {
            this.additionalReceiptTextRequestList = additionalReceiptTextRequestList;
            return self();
        }

        public B amount(Money amount) {
            this.amount = amount;
            return self();
        }

        /**
         * Each concrete builder creates its own product type; PaymentBuilderImpl returns a plain
         * Payment.
         */
        public abstract C build();

        public B approvalCode(String approvalCode) {
            this.approvalCode = approvalCode;
            return self();
        }

        public B cardCircuit(CardCircuit cardCircuit) {
            this.cardCircuit = cardCircuit;
            return self();
        }

        public B cardCircuitCollectionRequest(CardCircuitCollectionRequest cardCircuitCollectionRequest) {
            this.cardCircuitCollectionRequest = cardCircuitCollectionRequest;
            return self();
        }

        public B cardInformation(CardInformation cardInformation) {
            this.cardInformation = cardInformation;
            return self();
        }

        public B cashBackAmount(Money cashBackAmount) {
            this.cashBackAmount = cashBackAmount;
            return self();
        }

        public B eReceiptAdditionalTextRequestList(List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList) {
            this.eReceiptAdditionalTextRequestList = eReceiptAdditionalTextRequestList;
            return self();
        }

        public B germanEichrecht(GermanEichrecht germanEichrecht) {
            this.germanEichrecht = germanEichrecht;
            return self();
        }

        public B lastReceiptNumber(String lastReceiptNumber) {
            this.lastReceiptNumber = lastReceiptNumber;
            return self();
        }

        public B merchantReference(String merchantReference) {
            this.merchantReference = merchantReference;
            return self();
        }

        public B merchantReferenceIdentifier(String merchantReferenceIdentifier) {
            this.merchantReferenceIdentifier = merchantReferenceIdentifier;
            return self();
        }

        public B originalTransactionRequestType(RequestType originalTransactionRequestType) {
            this.originalTransactionRequestType = originalTransactionRequestType;
            return self();
        }

        public B paymentCorrelationId(String paymentCorrelationId) {
            this.paymentCorrelationId = paymentCorrelationId;
            return self();
        }

        public B posTimestamp(String posTimestamp) {
            this.posTimestamp = posTimestamp;
            return self();
        }

        public B referenceNumber(Integer referenceNumber) {
            this.referenceNumber = referenceNumber;
            return self();
        }

        /**
         * Records the flag as well as the value, which turns off the generated default even when
         * null is passed.
         */
        public B requestId(String requestId) {
            this.requestIdValue = requestId;
            this.requestIdSet = true;
            return self();
        }

        /**
         * Like requestId(...), this sets the flag as well, so socketMode(null) yields a null mode
         * rather than SINGLE.
         */
        public B socketMode(SocketMode socketMode) {
            this.socketModeValue = socketMode;
            this.socketModeSet = true;
            return self();
        }

        public B tipAmount(Money tipAmount) {
            this.tipAmount = tipAmount;
            return self();
        }

        public B transactionId(String transactionId) {
            this.transactionId = transactionId;
            return self();
        }

        /**
         * Fails at once on null, so the error points to the call that supplied the null rather
         * than to build().
         */
        public B type(Type type) {
            this.type = Objects.requireNonNull(type, "type is marked non-null but is null");
            return self();
        }

        public B voiceReferralAID(String voiceReferralAID) {
            this.voiceReferralAID = voiceReferralAID;
            return self();
        }

        /**
         * Returns this builder typed as B; every setter ends with it so the chain keeps the
         * subclass type.
         */
        protected abstract B self();
    }

    /**
     * The only concrete builder in this file; its constructor is private, so Payment.builder() is
     * the way to get one.
     */
    static final class PaymentBuilderImpl extends PaymentBuilder<Payment, PaymentBuilderImpl> {
        private PaymentBuilderImpl() {
        }

        /**
         * Each call constructs a new Payment from the builder's current values, so one builder can
         * produce several payments.
         */
        public final Payment build() {
            return new Payment(this);
        }

        protected final PaymentBuilderImpl self() {
            return this;
        }
    }


}
