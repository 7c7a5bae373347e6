/*
 * Describes what a payment response can offer to PaymentResult and supplies a default for every
 * accessor, so implementations override only the data they carry. Strings default to empty, lists
 * to immutable empty lists, the state to UNKNOWN, and several structured values to null.
 * PaymentResult.buildIt and its factories read these accessors, so a default directly becomes the
 * value of the matching result field.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.PaymentAuthenticationDetails;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.requests.ResultState;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public interface PaymentResultConvertible {

    /**
     * Becomes the result state in buildIt unless an implementation overrides it.
     */
    default ResultState overallResult() {
        return ResultState.UNKNOWN;
    }

    /**
     * Non-null by default, but currency defaults to null, so buildIt creates no Money unless
     * currency is overridden too.
     */
    default BigDecimal value() {
        return BigDecimal.ZERO;
    }

    /**
     * Returns a fresh instance on each call rather than a shared one.
     */
    default TransactionOverview transactionOverview() {
        return new TransactionOverview();
    }

    default List<String> oamServerApplications() {
        // Collections.emptyList is immutable, so callers must not add to the default list.
        return Collections.emptyList();
    }

    default List<RequestType> requestTypes() {
        return Collections.emptyList();
    }

    default List<CardCircuits> cardCircuits() {
        return Collections.emptyList();
    }

    default PasswordLevel passwordLevel(){
        return PasswordLevel.UNKNOWN;
    }

    default PasswordCheck passwordCheck() {
        return PasswordCheck.UNKNOWN;
    }

    default List<OpenPreAuthorisation> openPreAuthorisations() {
        return Collections.emptyList();
    }

    default Boolean cashbackPossible() {
        return Boolean.FALSE;
    }

    default String acquirerId() {
        return "";
    }

    default String actionCode() {
        return "";
    }

    default String answerCode() {
        return "";
    }

    default String approvalCode() {
        return "";
    }

    default String authorisationType() {
        return"";
    }

    /**
     * Defaults to an empty string, not null, so PaymentResult.failure's null check still builds a
     * card for implementations that do not override it.
     */
    default String cardCircuit() {
        return "";
    }

    default String cardHolderAuthentication() {
        return "";
    }

    default String cardPAN() {
        return "";
    }

    /**
     * This and the other null-returning defaults mean callers must null-check configuration,
     * version, reconciliation, authentication, tracking and decline data.
     */
    default ConfigData configData() {
        return null;
    }

    default Currency currency() {
        return null;
    }

    default String eReceiptUrl() {
        return "";
    }

    default ElmeVersionInfo elmeVersionInfo() {
        return null;
    }

    default String errorCode() {
        return "";
    }

    default String errorText() {
        return "";
    }

    default String expiryDate() {
        return "";
    }

    default String merchantId() {
        return "";
    }

    /**
     * Read only by the previousPayment factories, which overwrite the result's requestId with it.
     */
    default String originalRequestId() {
        return "";
    }

    /**
     * Passed to ResultState.from by the previousPayment factories to set the state.
     */
    default String originalResult() {
        return "";
    }

    default String panHash() {
        return "";
    }

    default PaymentAuthenticationDetails paymentAuthenticationDetails() {
        return null;
    }

    default String receiptNumber() {
        return "";
    }

    default ReconciliationResponse reconciliation() {
        return null;
    }

    default String requestId() {
        return "";
    }

    default String returnCode() {
        return "";
    }

    default String stan() {
        return "";
    }

    default TerminalConfiguration terminalConfiguration() {
        return null;
    }

    default String terminalId() {
        return "";
    }

    default String timestamp() {
        return "";
    }

    default TrackingToken trackingToken() {
        return null;
    }

    default TransactionDeclineInformation transactionDeclineInformation() {
        return null;
    }

    default String trxReferenceNumber() {
        return "";
    }

    default String workstationId() {
        return "";
    }

}
