/*
 * Carries the outcome of one flow back to the caller. The Builder wraps a single Result created up
 * front, and its methods write straight into it, so the calls can come in any order and a later
 * call overwrites an earlier one. build() returns that very instance, and lastPaymentResult lets
 * one Result point to another.
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;

import java.util.List;

/**
 * Outcome of one OPI NL flow, handed to Delegate.onResult. The state is the OverallResult text of
 * the terminal's response (for example "Success" or "Failure"). A payment result carries payment
 * details; an administration result carries whatever the flow filled in.
 */
public class Result {

    /**
     * Stored without checks, so comparisons must match the terminal's exact spelling and case.
     */
    private String state;
    private PaymentDetails paymentDetails;
    /**
     * A nested Result built on its own; this class does not look inside it.
     */
    private Result lastPaymentResult;
    private String terminalId;
    private TransactionOverview transactionOverview;
    private List<CardCircuits> cardCircuits;
    private TerminalConfiguration terminalConfiguration;
    private TransactionDeclineInformation transactionDeclineInformation;
    private TrackingToken trackingToken;
    private List<OpenPreAuthorisation> openPreAuthorisations;

    /**
     * Private: only the nested Builder creates instances.
     */
    private Result() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String state() {
        return state;
    }

    public PaymentDetails paymentDetails() {
        return paymentDetails;
    }

    public Result lastPaymentResult() {
        return lastPaymentResult;
    }

    public String terminalId() {
        return terminalId;
    }

    public TransactionOverview transactionOverview() {
        return transactionOverview;
    }

    public List<CardCircuits> cardCircuits() {
        return cardCircuits;
    }

    public TerminalConfiguration terminalConfiguration() {
        return terminalConfiguration;
    }

    public TransactionDeclineInformation transactionDeclineInformation() {
        return transactionDeclineInformation;
    }

    public TrackingToken trackingToken() {
        return trackingToken;
    }

    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return openPreAuthorisations;
    }

    public static class Builder {
        /**
         * The one instance this builder mutates and returns.
         */
        private final Result result = new Result();

        /**
         * Package-private; others start from Result.builder().
         */
        Builder() {
        }

        /**
         * Overwrites paymentDetails; for example, initialiseAsPaymentResult(d) followed by
         * initialiseAsAdministrationResult() leaves it null, and the reverse order leaves d.
         */
        public Builder initialiseAsPaymentResult(PaymentDetails paymentDetails) {
            result.paymentDetails = paymentDetails;
            return this;
        }

        /**
         * An administration result has no payment details of its own.
         */
        public Builder initialiseAsAdministrationResult() {
            // Also clears details set earlier on this builder.
            result.paymentDetails = null;
            return this;
        }

        public Builder withState(String state) {
            result.state = state;
            return this;
        }

        public Builder withTransactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
            result.transactionDeclineInformation = transactionDeclineInformation;
            return this;
        }

        public Builder withTerminalId(String terminalId) {
            result.terminalId = terminalId;
            return this;
        }

        public Builder withTransactionOverview(TransactionOverview transactionOverview) {
            result.transactionOverview = transactionOverview;
            return this;
        }

        public Builder withLastPaymentResult(Result lastPaymentResult) {
            result.lastPaymentResult = lastPaymentResult;
            return this;
        }

        /**
         * Returns the same object on every call, so with* calls made after build() still change
         * the result already handed out; use one builder per Result.
         */
        public Result build() {
            return result;
        }
    }
}
