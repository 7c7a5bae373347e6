/*
 * Wraps an optional payload of type S together with the status fields inherited from Result, and
 * offers static factories that fill those fields from different sources. The success factories
 * take a bare ResultState, a state plus terminal id, a PaymentResultConvertible, or another
 * Result. The failure factories take a Result, a PaymentResultConvertible or a ResultState. Each
 * factory fills only the fields it assigns, and every other inherited field keeps whatever the
 * no-argument constructor leaves in it.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;

public class PaymentAdministrationResult<S> extends Result {

    private S result;

    public PaymentAdministrationResult() {
    }

    public PaymentAdministrationResult(S result) {
        this.result = result;
    }

    public static <S> PaymentAdministrationResult<S> success(ResultState resultState) {
        PaymentAdministrationResult<S> l = new PaymentAdministrationResult<>();
        l.state = resultState;
        return l;
    }

    /**
     * Uses the convertible's overallResult as the state, so a "success" built here carries
     * whatever state the convertible reports. It copies terminal, configuration, circuit, request
     * type, cashback, reconciliation, password and version data, but no error fields, and leaves
     * result null.
     */
    public static <S> PaymentAdministrationResult<S> success(PaymentResultConvertible paymentResultConvertible) {
        PaymentAdministrationResult<S> l = new PaymentAdministrationResult<>();
        l.state = paymentResultConvertible.overallResult();
        l.terminalId = paymentResultConvertible.terminalId();
        l.terminalConfiguration = paymentResultConvertible.terminalConfiguration();
        l.oamServerApplications = paymentResultConvertible.oamServerApplications();
        l.cardCircuits = paymentResultConvertible.cardCircuits();
        l.requestTypes = paymentResultConvertible.requestTypes();
        l.cashbackPossible = paymentResultConvertible.cashbackPossible();
        l.reconciliationResponse = paymentResultConvertible.reconciliation();
        l.passwordLevel = paymentResultConvertible.passwordLevel();
        l.passwordCheck = paymentResultConvertible.passwordCheck();
        l.elmeVersionInfo = paymentResultConvertible.elmeVersionInfo();
        return l;
    }

    public static <S> PaymentAdministrationResult<S> success(ResultState resultState, String terminalId) {
        PaymentAdministrationResult<S> l = new PaymentAdministrationResult<>();
        l.state = resultState;
        l.terminalId = terminalId;
        return l;
    }

    /**
     * Forces the state to SUCCESS whatever the wrapped Result reports. The wrapped object is kept
     * in result, and its terminal, configuration, transaction overview, circuit and
     * pre-authorisation data are also copied up to this level.
     */
    public static <S extends Result> PaymentAdministrationResult<S> success(S result) {
        PaymentAdministrationResult<S> resultPaymentResult = new PaymentAdministrationResult<>();
        resultPaymentResult.state = ResultState.SUCCESS;
        resultPaymentResult.result = result;
        resultPaymentResult.terminalId = result.terminalId();
        resultPaymentResult.terminalConfiguration = result.terminalConfiguration();
        resultPaymentResult.transactionOverview = result.transactionOverview();
        resultPaymentResult.cardCircuits = result.cardCircuits();
        resultPaymentResult.openPreAuthorisations = result.openPreAuthorisations();
        return resultPaymentResult;
    }

    public static <S extends Result> PaymentAdministrationResult<S> failure(S result) {
        PaymentAdministrationResult<S> resultPaymentResult = new PaymentAdministrationResult<>();
        resultPaymentResult.state = ResultState.FAILURE;
        resultPaymentResult.errorCode = result.errorCode();
        resultPaymentResult.errorText = result.errorText();
        //errorCode and errorText are copied to the base level and stay accessible in the wrapped result as well
        resultPaymentResult.result = result;
        return resultPaymentResult;
    }

    /**
     * As in the success counterpart, the state comes from overallResult rather than being fixed to
     * FAILURE. Only the error code, error text and decline information are copied, and result
     * stays null.
     */
    public static <S> PaymentAdministrationResult<S> failure(PaymentResultConvertible paymentResultConvertible) {
        PaymentAdministrationResult<S> l = new PaymentAdministrationResult<>();
        l.state = paymentResultConvertible.overallResult();
        l.errorCode = paymentResultConvertible.errorCode();
        l.errorText = paymentResultConvertible.errorText();
        l.transactionDeclineInformation = paymentResultConvertible.transactionDeclineInformation();
        return l;
    }

    /**
     * With no further detail available, the text of resultState.toString() becomes the error code.
     */
    public static <S> PaymentAdministrationResult<S> failure(ResultState resultState) {
        PaymentAdministrationResult<S> l = new PaymentAdministrationResult<>();
        l.errorCode = resultState.toString();
        l.state = resultState;
        return l;
    }

    /**
     * Prints the wrapped payload under the label resultState, followed by the inherited Result
     * text.
     */
    @Override
    public String toString() {
        return "PaymentAdministrationResult{" +
                "resultState=" + result +
                "} " + super.toString();
    }

    public S result() {
        return result;
    }

    /**
     * Replaces the payload after construction; the inherited fields copied from an earlier payload
     * are not updated to match.
     */
    public void result(S result) {
        this.result = result;
    }
}
