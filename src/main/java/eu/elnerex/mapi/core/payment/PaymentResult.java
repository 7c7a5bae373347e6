/*
 * Turns a PaymentResultConvertible source into a PaymentResult through static factories, since the
 * constructor is closed to outside callers. Most factories start from buildIt, which copies the
 * common fields. success then adds a card, failure may add one, and the previousPayment variants
 * replace the state and request id with the source's original values. Inherited Result fields such
 * as state, errorCode and errorText are written directly or through Lombok's fluent chained
 * setters. The explicit getX methods give bean-style access next to the fluent accessors.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Currency;

@ToString(callSuper = true)
@Accessors(chain = true, fluent = true)
@Getter
@Setter
public class PaymentResult extends Result {
    private String paymentSTAN;
    private Money amount;
    private String timestamp;
    private String acquirerId;
    private String requestId;
    private PaymentCard card;
    private String receiptNumber;
    private String merchantId;
    private String cardHolderAuthentication;
    private String authorisationType;
    private String approvalCode;
    private String actionCode;
    private String returnCode;
    private String answerCode;
    private String workstationId;
    private String trxReferenceNumber;
    private String eReceiptUrl;


    /**
     * Protected so that instances come only from the factories below or from subclasses.
     */
    protected PaymentResult() {
    }

    /**
     * Returns void, unlike Lombok's fluent amount(Money) setter. It replaces the amount only when
     * both parts are non-null and otherwise leaves the current value untouched.
     */
    public void amount(BigDecimal amount, Currency currency) {
        if (amount != null && currency != null) {
            this.amount = new Money(amount, currency);
        }
    }

    /**
     * The state comes from overallResult through buildIt. The card is attached whenever
     * cardCircuit is non-null, and since the interface default returns an empty string rather than
     * null, a source that does not override it still gets a card.
     */
    public static PaymentResult failure(PaymentResultConvertible source) {
        PaymentResult result = buildIt(source);
        result.errorCode = source.errorCode();
        result.errorText = source.errorText();
        if (source.cardCircuit() != null) {
            result.card = PaymentCard.builder().card(source.cardCircuit()).pan(source.cardPAN()).panHash(source.panHash()).expiryDate(source.expiryDate()).build();
        }
        return result;
    }

    /**
     * Produces a result with only the state set and errorCode equal to the state's toString; every
     * other field stays null.
     */
    public static PaymentResult failure(ResultState state) {
        PaymentResult result = new PaymentResult();
        result.errorCode = state.toString();
        result.state = state;
        return result;
    }

    /**
     * Used when there is no source object; the state is fixed to FAILURE.
     */
    public static PaymentResult failure(String errorCode, String errorText) {
        PaymentResult result = new PaymentResult();
        result.state = ResultState.FAILURE;
        result.errorCode = errorCode;
        result.errorText = errorText;
        return result;
    }

    /**
     * Unlike failure(source), this replaces requestId with originalRequestId and derives state
     * from originalResult instead of overallResult, and no card is attached.
     */
    public static PaymentResult previousPaymentFailure(PaymentResultConvertible source) {
        PaymentResult result = buildIt(source);
        result.errorCode = source.errorCode();
        result.errorText = source.errorText();
        result.requestId = source.originalRequestId();
        result.state = ResultState.from(source.originalResult());
        return result;
    }

    /**
     * success runs first, so the card and all buildIt fields are present; the state and request id
     * are then swapped for the source's original values.
     */
    public static PaymentResult previousPaymentSuccess(PaymentResultConvertible source) {
        PaymentResult result = success(source);
        result.state = ResultState.from(source.originalResult());
        result.requestId = source.originalRequestId();

        result.returnCode = source.returnCode();
        result.actionCode = source.actionCode();
        result.answerCode = source.answerCode();
        result.eReceiptUrl = source.eReceiptUrl();
        return result;
    }

    /**
     * The card is built on every call, even when the source leaves all card fields at their
     * defaults.
     */
    public static PaymentResult success(PaymentResultConvertible source) {
        PaymentCard paymentCard = PaymentCard.builder()
                .card(source.cardCircuit())
                .pan(source.cardPAN())
                .panHash(source.panHash())
                .expiryDate(source.expiryDate())
                .build();

        PaymentResult result = buildIt(source);
        result.card = paymentCard;
        return result;
    }


    /**
     * Shared copy step used by failure, success and previousPaymentFailure; the callers then
     * adjust state, request id, error fields or card afterwards.
     */
    private static PaymentResult buildIt(PaymentResultConvertible source) {
        PaymentResult result = new PaymentResult();

        result.receiptNumber(source.receiptNumber());
        result.state(source.overallResult());
        result.paymentSTAN(source.stan());
        result.terminalId(source.terminalId());
        // Amount is null unless both parts exist; value 12.50 with currency EUR gives Money(12.50,
        // EUR), while the interface defaults (ZERO and a null currency) give null.
        result.amount(source.value() != null && source.currency() != null ? new Money(source.value(), source.currency()) : null);
        result.timestamp(source.timestamp());
        result.acquirerId(source.acquirerId());
        result.requestId(source.requestId());
        result.merchantId(source.merchantId());
        result.cardHolderAuthentication(source.cardHolderAuthentication());
        result.authorisationType(source.authorisationType());
        result.approvalCode(source.approvalCode());
        result.errorCode(source.errorCode());
        result.errorText(source.errorText());
        result.terminalConfiguration(source.terminalConfiguration());
        result.transactionOverview(source.transactionOverview());
        result.oamServerApplications(source.oamServerApplications());
        result.workstationId(source.workstationId());
        result.cardCircuits(source.cardCircuits());
        result.transactionDeclineInformation(source.transactionDeclineInformation());
        result.actionCode(source.actionCode());
        result.returnCode(source.returnCode());
        result.answerCode(source.answerCode());
        result.trxReferenceNumber(source.trxReferenceNumber());
        result.trackingToken(source.trackingToken());
        result.openPreAuthorisations(source.openPreAuthorisations());
        result.eReceiptUrl(source.eReceiptUrl());
        return result;
    }

    // Bean-style getters next to the fluent accessors
    public String getPaymentSTAN() {
        return paymentSTAN;
    }

    public Money getAmount() {
        return amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAcquirerId() {
        return acquirerId;
    }

    public String getRequestId() {
        return requestId;
    }

    public PaymentCard getCard() {
        return card;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCardHolderAuthentication() {
        return cardHolderAuthentication;
    }

    public String getAuthorisationType() {
        return authorisationType;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getActionCode() {
        return actionCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public String getWorkstationId() {
        return workstationId;
    }

    public String getTrxReferenceNumber() {
        return trxReferenceNumber;
    }

}
