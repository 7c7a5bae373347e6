/*
 * Carries the data for a financial advice. Total amount, environment and pre-authorisation
 * reference are fixed at construction, while the Eichrecht data, e-receipt texts and cancellation
 * reason go into the full constructor or are set later through fluent setters. The Lombok builder
 * is generated from the six-argument constructor, so builder methods map one to one onto its
 * parameters.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import lombok.Builder;

import java.util.List;

public class FinancialAdviceRequest {

    /**
     * Final, like environment and preAuthReferenceRequest; these three can only be given through a
     * constructor or the builder.
     */
    private final Money totalAmount;

    private final Environment environment;

    private GermanEichrecht germanEichrecht;

    private final PreAuthReferenceRequest preAuthReferenceRequest;
    private List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;
    private FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode;

    @Builder
    public FinancialAdviceRequest(Money totalAmount, Environment environment, PreAuthReferenceRequest preAuthReferenceRequest, GermanEichrecht germanEichrecht, List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList, FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode) {
        this.totalAmount = totalAmount;
        this.environment = environment;
        this.preAuthReferenceRequest = preAuthReferenceRequest;
        this.germanEichrecht = germanEichrecht;
        this.eReceiptAdditionalTextRequestList = eReceiptAdditionalTextRequestList;
        this.financialAdviceCancellationReasonCode = financialAdviceCancellationReasonCode;
    }

    /**
     * Leaves germanEichrecht, the e-receipt text list and the cancellation reason null until their
     * setters are called.
     */
    public FinancialAdviceRequest(Money totalAmount, Environment environment, PreAuthReferenceRequest preAuthReferenceRequest) {
        this.totalAmount = totalAmount;
        this.environment = environment;
        this.preAuthReferenceRequest = preAuthReferenceRequest;
    }

    /**
     * Stores the given list reference itself and returns this object, so setters can be chained
     * after the three-argument constructor.
     */
    public FinancialAdviceRequest eReceiptAdditionalTextRequestList(final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList) {
        this.eReceiptAdditionalTextRequestList = eReceiptAdditionalTextRequestList;
        return this;
    }

    public FinancialAdviceRequest financialAdviceCancellationReasonCode(final FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode) {
        this.financialAdviceCancellationReasonCode = financialAdviceCancellationReasonCode;
        return this;
    }

    public FinancialAdviceRequest germanEichrecht(final GermanEichrecht germanEichrecht) {
        this.germanEichrecht = germanEichrecht;
        return this;
    }

    public Money totalAmount() {
        return this.totalAmount;
    }

    public Environment environment() {
        return this.environment;
    }

    public PreAuthReferenceRequest preAuthReferenceRequest() {
        return this.preAuthReferenceRequest;
    }

    public GermanEichrecht germanEichrecht() {
        return this.germanEichrecht;
    }

    public List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList() {
        return this.eReceiptAdditionalTextRequestList;
    }

    public FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode() {
        return this.financialAdviceCancellationReasonCode;
    }

}
