/*
 * Adapts an OPI NL Result to the PaymentResultConvertible interface so that generic
 * result-conversion code can read it. Most getters read from result.paymentDetails() and return
 * null when that block is absent. originalResult and originalRequestId read from
 * lastPaymentResult() instead. Structured blocks such as the transaction overview, card circuits,
 * terminal configuration and tracking token pass through unchanged from the Result. panHash,
 * receiptNumber, errorCode and errorText always return null.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.PaymentAuthenticationDetails;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.Result;

import hidden.org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class ConvertibleResultWrapper implements PaymentResultConvertible {

    private final Result result;

    public ConvertibleResultWrapper(Result result) {
        this.result = result;
    }

    @Override
    public String originalResult() {
        // Returns the state of the last payment result, not the top-level state that
        // overallResult() maps; lastPaymentResult() must be non-null here.
        return result.lastPaymentResult().state();
    }

    @Override
    public String originalRequestId() {
        // Taken from the last payment result's details, unlike requestId(), which reads the
        // top-level paymentDetails.
        return result.lastPaymentResult().paymentDetails().requestId();
    }

    @Override
    public ResultState overallResult() {
        // Converts the Result's top-level state string through ResultState.from.
        return ResultState.from(result.state());
    }

    @Override
    public String stan() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().stan();
        }
        return null;
    }

    @Override
    public String terminalId() {
        // When paymentDetails exists, its terminalId is returned even if that value is null. The
        // top-level terminalId is used only when there is no paymentDetails, and an empty string
        // there becomes null: "" gives null, while "T1" gives "T1".
        if (result.paymentDetails() != null) {
            return result.paymentDetails().terminalId();
        }
        if (StringUtils.isNotEmpty(result.terminalId())) {
            return result.terminalId();
        }
        return null;
    }

    @Override
    public BigDecimal value() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().amount();
        }
        return null;
    }

    @Override
    public Currency currency() {
        if (result.paymentDetails() != null) {
            // Currency.getInstance needs an ISO 4217 code. A null code throws NullPointerException
            // and an unknown one throws IllegalArgumentException, so any paymentDetails that is
            // present must carry a valid currency.
            return Currency.getInstance(result.paymentDetails().currency());
        }
        return null;
    }

    @Override
    public String timestamp() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().timestamp();
        }
        return null;
    }

    @Override
    public String acquirerId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().acquirerId();
        }
        return null;
    }

    @Override
    public String requestId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().requestId();
        }
        return null;
    }

    @Override
    public String workstationId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().workstationId();
        }
        return null;
    }

    @Override
    public String cardCircuit() {
        // Each link of the chain is checked, so a missing details or card block yields null
        // instead of an exception.
        if (result.paymentDetails() != null && result.paymentDetails().paymentCard() != null
            && result.paymentDetails().paymentCard().cardCircuit() != null) {
            return result.paymentDetails().paymentCard().cardCircuit();
        }
        return null;
    }

    @Override
    public String cardPAN() {
        if (result.paymentDetails() != null && result.paymentDetails().paymentCard() != null) {
            return result.paymentDetails().paymentCard().pan();
        }
        return null;
    }

    @Override
    public String expiryDate() {
        if (result.paymentDetails() != null && result.paymentDetails().paymentCard() != null) {
            return result.paymentDetails().paymentCard().expiryDate();
        }
        return null;
    }

    @Override
    public String merchantId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().merchantId();
        }
        return null;
    }

    @Override
    public String approvalCode() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().approvalCode();
        }
        return null;
    }

    @Override
    public String panHash() {
        return null;
    }

    @Override
    public String receiptNumber() {
        return null;
    }

    @Override
    public TransactionOverview transactionOverview() {
        return result.transactionOverview();
    }

    @Override
    public List<CardCircuits> cardCircuits() {
        return result.cardCircuits();
    }

    @Override
    public TerminalConfiguration terminalConfiguration() {
        return result.terminalConfiguration();
    }

    @Override
    public TransactionDeclineInformation transactionDeclineInformation() {
        return result.transactionDeclineInformation();
    }

    @Override
    public PaymentAuthenticationDetails paymentAuthenticationDetails() {
        if (result.paymentDetails() != null) {
            var details = result.paymentDetails();
            // All three request flags must be non-null. If any one is missing, the whole block is
            // returned as null rather than partly filled.
            if (details.requestCustomerIdentification() != null && details.requestCustomerSignature() != null
                && details.requestMerchantSignature() != null) {
                return new PaymentAuthenticationDetails(details.requestCustomerIdentification(),
                    details.requestCustomerSignature(), details.requestMerchantSignature());
            }
        }
        return null;
    }

    @Override
    public String trxReferenceNumber() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().trxReferenceNumber();
        }
        return null;
    }

    @Override
    public TrackingToken trackingToken() {
        return result.trackingToken();
    }

    @Override
    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return result.openPreAuthorisations();
    }

    /**
     * Always null; the only decline data this wrapper exposes comes through
     * transactionDeclineInformation().
     */
    @Override
    public String errorCode() {
        return null;
    }

    @Override
    public String errorText() {
        return null;
    }
}
