/*
 * Builds the XML request messages sent to a card terminal, with one static factory per operation.
 * Most payment factories delegate to buildPaymentRequest, which fills POS data, private data,
 * amount and the tunnel flag from the Payment and ExternalTerminal. They then add fields for their
 * own operation, such as card circuits or original-transaction references. Private data is
 * assembled in one static builder shared by all factories, so every method that resets and fills
 * it is static synchronized, and addPasswordLevelToPrivateData must run while that builder is set.
 * Simple XML maps the annotated fields to attributes and elements.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuitStateType;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;
import eu.elnerex.mapi.opi.de.payment.machine.AdditionalReceiptText;

import hidden.org.apache.commons.lang3.ObjectUtils;
import hidden.org.apache.commons.lang3.StringUtils;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Path;
import hidden.org.simpleframework.xml.Root;

import java.util.stream.Collectors;

@Root(name = "CardServiceRequest")
public class CardServiceRequest extends Request {
    /**
     * Manually entered card data; only sale sets it, from payment.cardInformation(), with the
     * first flag fixed to TRUE.
     */
    @Element(name = "CardValue", required = false)
    protected CardValue cardValue;
    /**
     * Written as the AID attribute of OriginalTransaction. It is filled from the payment's
     * approval code by addOriginalTransactionToRequest, and by reversal when no original request
     * type is known.
     */
    @Attribute(name = "AID", required = false)
    @Path("OriginalTransaction")
    protected String aid;
    /**
     * Together with externalTransactionAid, set only by reversal when the payment carries both an
     * original request type and an approval code. Both land on
     * OriginalTransaction/PrivateData/ExternalTransaction.
     */
    @Attribute(name = "OriginalTransactionType", required = false)
    @Path("OriginalTransaction/PrivateData/ExternalTransaction")
    protected RequestType originalTransactionType;
    @Attribute(name = "AID", required = false)
    @Path("OriginalTransaction/PrivateData/ExternalTransaction")
    protected String externalTransactionAid;
    /**
     * STAN attribute of OriginalTransaction, copied from payment.transactionId() when that is
     * non-empty.
     */
    @Attribute(name = "STAN", required = false)
    @Path("OriginalTransaction")
    protected String stan;
    /**
     * Card circuits for the terminal: sale copies them from the payment's collection request, and
     * cardCircuit sends a single circuit marked ACCEPTED.
     */
    @Element(name = "CardCircuitCollection", required = false)
    protected CardCircuitCollection cardCircuitCollection;
    /**
     * Shared scratch builder for private data. Each synchronized factory replaces it with a fresh
     * builder before filling it, so holding the class lock is what keeps two threads from mixing
     * their fields into one request.
     */
    private static DefaultPrivateData.Builder privateDataBuilder;

    public String requestId() {
        return requestId;
    }

    /**
     * Builds the common payment request, then rebuilds POS data from a new builder seeded with the
     * first one's timestamp and merchant reference, because tip, cash-back and the
     * pre-selected-card flag are only added here. The language code has to be set again for the
     * same reason. Not synchronized itself: the shared builder is only touched inside
     * buildPaymentRequest.
     */
    public static CardServiceRequest sale(Payment payment, String workStationID, boolean isPreSelectedCard, SocketMode socketMode, ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_PAYMENT);

        Request.POSData.POSDataBuilder posDataBuilder = Request.POSData.builder()
                .timestamp(request.posData.getTimestamp())
                .merchantReference(request.posData.getMerchantReference());

        // Only true is ever set; false leaves the builder's default.
        if (isPreSelectedCard) {
            posDataBuilder.usePreSelectedCard(true);
        }

        // Tip and cash-back are sent as plain values; a null amount is left out of POS data.
        Money tipMoney = payment.tipAmount();
        if (tipMoney != null) {
            posDataBuilder.tipAmount(tipMoney.value());
        }

        Money cashBackMoney = payment.cashBackAmount();
        if (cashBackMoney != null) {
            posDataBuilder.cashBackAmount(cashBackMoney.value());
        }

        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }

        // The circuit state enum is sent as its toString() text.
        if (payment.cardCircuitCollectionRequest() != null) {
            request.cardCircuitCollection = new CardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits(), payment.cardCircuitCollectionRequest().cardCircuitState().toString());
        }

        if (payment.cardInformation() != null) {
            request.cardValue = new CardValue(Boolean.TRUE, payment.cardInformation().cardPan(), payment.cardInformation().expiryDate(), payment.cardInformation().cvv2());
        }

        // Replaces the POS data created by buildPaymentRequest; without this the tip, cash-back
        // and flags would not be sent.
        request.posData = posDataBuilder.build();

        return request;
    }

    public static CardServiceRequest refund(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.PAYMENT_REFUND);
    }

    public static CardServiceRequest authorisationByVoice(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.AUTHORISATION_BY_VOICE);
    }

    public static CardServiceRequest giftCardBalance(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.GIFT_CARD_BALANCE);
    }

    public static CardServiceRequest giftCardActivation(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.GIFT_CARD_ACTIVATION);
    }

    /**
     * A reversal references the transaction being undone. If the payment has both its original
     * request type and an approval code, the code goes into ExternalTransaction with that type.
     * For example, type CARD_PAYMENT and code "A1" fill originalTransactionType and
     * externalTransactionAid and leave aid null. With only the code, it goes into
     * OriginalTransaction's AID, and with neither no AID is sent.
     */
    public static CardServiceRequest reversal(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {

        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.PAYMENT_REVERSAL);
        if (ObjectUtils.isNotEmpty(payment.transactionId())) {
            request.stan = payment.transactionId();
        }

        if (ObjectUtils.isNotEmpty(payment.originalTransactionRequestType()) && ObjectUtils.isNotEmpty(payment.approvalCode())) {
            request.originalTransactionType = payment.originalTransactionRequestType();
            request.externalTransactionAid = payment.approvalCode();
        } else if (ObjectUtils.isNotEmpty(payment.approvalCode())) {
            request.aid = payment.approvalCode();
        }
        return request;
    }

    public static CardServiceRequest preauthorization(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_PREAUTHORIZATION);
    }

    /**
     * Extended preauthorisation and both advice types reuse the common request and add STAN and
     * AID of the original transaction, without the ExternalTransaction branch used by reversal.
     */
    public static CardServiceRequest extendedPreauthorization(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_EXTENDED_PREAUTHORIZATION);
        addOriginalTransactionToRequest(request, payment);
        return request;
    }

    public static CardServiceRequest financialAdvice(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.FINANCIAL_ADVICE);
        addOriginalTransactionToRequest(request, payment);
        return request;
    }

    public static CardServiceRequest extendedFinancialAdvice(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.EXTENDED_FINANCIAL_ADVICE);
        addOriginalTransactionToRequest(request, payment);
        return request;
    }

    /**
     * Builds a CARD_PAYMENT request whose collection holds exactly the chosen circuit, marked
     * ACCEPTED. The no-argument CardCircuitCollection must already provide a non-null cardCircuits
     * list for the add to work.
     */
    public static CardServiceRequest cardCircuit(final Payment payment, final CardCircuit cardCircuit, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_PAYMENT);
        request.cardCircuitCollection = new CardCircuitCollection();
        request.cardCircuitCollection.cardCircuits.add(cardCircuit);
        request.cardCircuitCollection.cardCircuitState = CardCircuitStateType.ACCEPTED.toString();
        return request;
    }

    /**
     * Abort carries no amount or payment data, only language code, password level and a freshly
     * generated request id.
     */
    public static synchronized CardServiceRequest abort(final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        Request.POSData.POSDataBuilder posDataBuilder = Request.POSData.builder();
        // Must be reset before addPasswordLevelToPrivateData writes to it, otherwise the previous
        // request's builder and its fields would be built into this one.
        privateDataBuilder = new DefaultPrivateData.Builder();

        if (externalTerminal.languageCode() != null)
            posDataBuilder.languageCode(externalTerminal.languageCode().value());

        addPasswordLevelToPrivateData(externalTerminal);

        return CardServiceRequest
                .newBuilder()
                .workStationID(workStationID)
                .requestType(RequestType.ABORT_REQUEST)
                .posData(posDataBuilder.build())
                .requestId(Id.generate())
                .privateData(privateDataBuilder.build())
                .elmeTunnelCallback(SocketMode.SINGLE.equals(socketMode) ? "true" : "false")
                .build();
    }

    /**
     * Builds the request by direct field assignment instead of the builder. posData is an empty
     * POSData so the element is still present, and only the password level goes into private data.
     */
    public static synchronized CardServiceRequest repeatLastPayment(String workstationId, SocketMode socketMode, ExternalTerminal externalTerminal) {
        privateDataBuilder = new DefaultPrivateData.Builder();
        addPasswordLevelToPrivateData(externalTerminal);

        CardServiceRequest request = new CardServiceRequest();
        request.requestType = RequestType.REPEAT_LAST_MESSAGE;
        request.workStationID = workstationId;
        // The tunnel flag is "true" only for SocketMode.SINGLE; any other mode, including null,
        // gives "false", here and in every other factory.
        request.elmeTunnelCallback = SocketMode.SINGLE.equals(socketMode) ? "true" : "false";
        request.posData = new POSData();
        request.requestId = Id.generate();
        request.privateData = privateDataBuilder.build();
        return request;
    }

    /**
     * A ticket reprint sends the configured merchant and customer e-mail addresses when they are
     * non-empty, plus the password level; no language code or amount.
     */
    public static synchronized CardServiceRequest retrieveLastTicket(final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal) {
        privateDataBuilder = new DefaultPrivateData.Builder();

        if (StringUtils.isNotEmpty(externalTerminal.merchantEmailAddress()))
            privateDataBuilder.merchantEmailAddress(externalTerminal.merchantEmailAddress());
        if (StringUtils.isNotEmpty(externalTerminal.customerEmailAddress()))
            privateDataBuilder.customerEmailAddress(externalTerminal.customerEmailAddress());

        addPasswordLevelToPrivateData(externalTerminal);

        return CardServiceRequest.newBuilder()
                .requestType(RequestType.TICKET_REPRINT)
                .elmeTunnelCallback(SocketMode.SINGLE.equals(socketMode) ? "true" : "false")
                .posData(new Request.POSData())
                .requestId(Id.generate())
                .workStationID(workStationID)
                .privateData(privateDataBuilder.build())
                .build();
    }

    /**
     * A card read enables contactless, magnetic stripe and chip. It optionally asks for the NFC
     * UID, a hash algorithm and a customer salt index, as set in the CardReadRequest.
     */
    public static synchronized CardServiceRequest cardRead(String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal, CardReadRequest cardReadRequest) {
        final Request.POSData.POSDataBuilder posDataBuilder = Request.POSData.builder();
        privateDataBuilder = new DefaultPrivateData.Builder();

        if (externalTerminal.languageCode() != null)
            posDataBuilder.languageCode(externalTerminal.languageCode().value());

        final CardServiceRequest cardServiceRequest = new CardServiceRequest();
        cardServiceRequest.requestType = RequestType.CARD_READ;

        cardServiceRequest.elmeTunnelCallback = SocketMode.SINGLE.equals(socketMode) ? "true" : "false";

        // Replaces the builder assigned above with the card-read variant; everything added
        // afterwards, including the password level, goes into this one.
        privateDataBuilder = DefaultPrivateData.cardReadBuilder()
                .contactless(true)
                .magneticStripe(true)
                .chip(true);

        if (cardReadRequest.readMifareUID()) {
            privateDataBuilder.nfcData(new NFCData(Boolean.TRUE));
        }
        if (cardReadRequest.hashAlgorithm() != null) {
            privateDataBuilder.hashAlgorithm(cardReadRequest.hashAlgorithm());
        }
        if (StringUtils.isNotEmpty(cardReadRequest.customerSaltIndex())) {
            privateDataBuilder.customerSaltIndex(cardReadRequest.customerSaltIndex());
        }

        addPasswordLevelToPrivateData(externalTerminal);

        // Built only after addPasswordLevelToPrivateData, so that the level is included.
        cardServiceRequest.privateData = privateDataBuilder.build();

        cardServiceRequest.workStationID = workStationID;
        cardServiceRequest.posData = posDataBuilder.build();
        cardServiceRequest.requestId = Id.generate();
        return cardServiceRequest;
    }

    /**
     * Common body of the payment factories. POS data gets the timestamp and language code. Private
     * data gets receipt number, merchant data and tag, host data, voice referral AID, e-mail
     * addresses, receipt texts, correlation id, partial approval and password level, each only
     * when present. Unlike abort, card read and the other non-payment factories, the request id
     * comes from the payment rather than Id.generate().
     */
    private static synchronized CardServiceRequest buildPaymentRequest(final Payment payment, final String workStationID, final SocketMode socketMode, final ExternalTerminal externalTerminal, final RequestType requestType) {
        final Request.POSData.POSDataBuilder posDataBuilder = Request.POSData.builder();
        privateDataBuilder = new DefaultPrivateData.Builder();

        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            posDataBuilder.timestamp(payment.posTimestamp());
        }

        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }
        // lastReceiptNumber is passed through even when null; each other private-data field here
        // is skipped when empty.
        privateDataBuilder
                .lastReceiptNumber(payment.lastReceiptNumber());
        if (StringUtils.isNotEmpty(payment.merchantReference())) {
            privateDataBuilder.merchandiseData(payment.merchantReference());
        }

        if (StringUtils.isNotEmpty(payment.merchantReferenceIdentifier())) {
            privateDataBuilder.merchandiseTag(payment.merchantReferenceIdentifier());
        }

        if (StringUtils.isNotEmpty(payment.additionalHostData())) {
            privateDataBuilder.additionalHostData(payment.additionalHostData());
        }

        if (StringUtils.isNotEmpty(payment.voiceReferralAID())) {
            privateDataBuilder.voiceReferralAID(payment.voiceReferralAID());
        }

        if (StringUtils.isNotEmpty(externalTerminal.merchantEmailAddress()))
            privateDataBuilder.merchantEmailAddress(externalTerminal.merchantEmailAddress());
        if (StringUtils.isNotEmpty(externalTerminal.customerEmailAddress()))
            privateDataBuilder.customerEmailAddress(externalTerminal.customerEmailAddress());

        // Each receipt-text request becomes one AdditionalReceiptText whose lines are joined with
        // newlines. For example, lines "Thank you" and "Come again" become "Thank you\nCome
        // again", targeted at the description of its receipt device.
        if (payment.additionalReceiptTextRequestList() != null && payment.additionalReceiptTextRequestList().size() != 0)
            privateDataBuilder.additionalText(payment.additionalReceiptTextRequestList().stream().map(additionalReceiptTextRequest ->
                    AdditionalReceiptText.builder()
                    .text(additionalReceiptTextRequest.text().stream().collect(Collectors.joining("\n")).toString())
                    .deviceTarget(additionalReceiptTextRequest.receiptDeviceTarget().description())
                    .build()).collect(Collectors.toList()));

        if (StringUtils.isNotEmpty(payment.paymentCorrelationId())) {
            privateDataBuilder.paymentCorrelationId(payment.paymentCorrelationId());
        }

        // Partial approval is forwarded only for SALE payments, so refunds and other payment types
        // do not carry the terminal's setting.
        if (ObjectUtils.isNotEmpty(externalTerminal.partialApprovalAllowed()) && Payment.Type.SALE.equals(payment.type())) {
            privateDataBuilder.partialApprovalAllowed(externalTerminal.partialApprovalAllowed());
        }

        addPasswordLevelToPrivateData(externalTerminal);

        return CardServiceRequest.newBuilder()
                .requestType(requestType)
                .amount(payment.amount())
                .workStationID(workStationID)
                .posData(posDataBuilder.build())
                .privateData(privateDataBuilder.build())
                .elmeTunnelCallback(SocketMode.SINGLE.equals(socketMode) ? "true" : "false")
                .requestId(payment.requestId())
                .build();
    }

    @Override
    public String toString() {
        return "CardPaymentRequest{posData=" + this.posData + ", requestType=" + this.requestType + ", requestId=" + this.requestId + ", value=" + this.amount + ", currency=" + this.currency + "}";
    }

    /**
     * Private, so instances come only from the factories and Builder; requestType defaults to
     * CARD_PAYMENT until a factory overrides it.
     */
    private CardServiceRequest() {
        this.requestType = RequestType.CARD_PAYMENT;
    }

    public static CardServiceRequest.Builder newBuilder() {
        return new CardServiceRequest.Builder();
    }

    /**
     * Precondition: the caller has already reset privateDataBuilder while holding the class lock.
     * This helper is not synchronized itself and writes to whatever builder is current.
     */
    private static void addPasswordLevelToPrivateData(ExternalTerminal externalTerminal) {
        if (externalTerminal.passwordLevel() != null) {
            privateDataBuilder.passwordLevel(externalTerminal.passwordLevel().value());
        }
    }

    /**
     * Copies STAN and approval code independently; a missing one leaves its attribute out.
     */
    private static void addOriginalTransactionToRequest(CardServiceRequest request, Payment payment) {
        if (ObjectUtils.isNotEmpty(payment.transactionId())) {
            request.stan = payment.transactionId();
        }
        if (ObjectUtils.isNotEmpty(payment.approvalCode())) {
            request.aid = payment.approvalCode();
        }
    }

    public static class Builder extends Request.Builder<CardServiceRequest.Builder, CardServiceRequest> {
        public Builder() {
            super(new CardServiceRequest());
        }

        public CardServiceRequest.Builder requestType(RequestType type) {
            this.instance.requestType = type;
            return this;
        }

        public CardServiceRequest.Builder requestId(String requestId) {
            this.instance.requestId = requestId;
            return this;
        }

        /**
         * Ensures posData is never null, so the POSData element is always present. The builder
         * hands over its instance and clears it, so each Builder yields one request; a second
         * build() would dereference null.
         */
        public CardServiceRequest build() {
            if (this.instance.posData == null) {
                this.instance.posData = new Request.POSData();
            }

            CardServiceRequest instance = this.instance;
            this.instance = null;
            return instance;
        }
    }
}
