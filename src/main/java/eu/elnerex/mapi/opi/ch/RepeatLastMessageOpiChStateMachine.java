/*
 * Sends a RepeatLastMessage card service request built from the context's workstation id and POS
 * data, and turns the terminal's CardServiceResponse into a Result. On success, the administration
 * result wraps a second, payment-style Result built from the repeated transaction's card and
 * payment details. On failure, it carries only the state and any decline diagnosis. Both paths
 * first write a completed terminal-action entry to ElkLogger. None of the three signature and
 * identification hooks asks for anything, and the nested Builder only creates new instances for
 * the AbstractOpiNlStateMachine flow that calls these overrides.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.PaymentCardHelper;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

/**
 * Asks a CH terminal to repeat its last message. The result carries the repeated payment as its
 * last payment result: the payment's request id comes from the original header, its state from the
 * original header's overall result.
 */
public class RepeatLastMessageOpiChStateMachine
        extends AbstractOpiNlStateMachine<RepeatLastMessageOpiChStateMachine, CardServiceResponse> {

    /**
     * One helper per machine; it copies single fields from the response into the card and details
     * builders.
     */
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Only the request type, the workstation id and the POS data are sent, with no amount or
        // card data.
        return CardServiceRequest.builder()
                .requestType(RequestType.REPEAT_LAST_MESSAGE.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        // Logging first means the entry is written even if a later conversion step throws.
        log(response);
        PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        // The card circuit and the masked card number fill the card builder, which is built once
        // and set on the details below.
        paymentCardHelper.convertCardCircuit(response, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, paymentCardBuilder);

        PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                .paymentCard(paymentCardBuilder.build())
                .workstationId(response.workstationId());
        // Each helper copies one part of the repeated transaction into the details builder, such
        // as the STAN, terminal id, currency, amount, time, approval code, batch and reference
        // number.
        paymentCardHelper.convertOriginalHeaderRequestId(response, paymentDetailsBuilder);
        paymentCardHelper.convertStan(response, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(response, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(response, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(response, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(response, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(response, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, paymentDetailsBuilder);
        paymentCardHelper.convertTrxReferenceNumber(response, paymentDetailsBuilder);

        // The inner result describes the repeated payment. If the resolver yields nothing for the
        // original header's overall result, its state is null.
        Result lastPaymentResult = Result.builder()
                .initialiseAsPaymentResult(paymentDetailsBuilder.build())
                .withState(PropertyResolver.resolve(() -> response.originalHeader().overallResult()).orElse(null))
                .build();

        // The outer state is the repeat request's own overall result, so it can be "Success" while
        // the wrapped payment's state is, for example, "Failure".
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withLastPaymentResult(lastPaymentResult)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        log(response);
        // No last payment result is attached here. Without a diagnosis, the decline information is
        // null; otherwise its module and both decline reasons are copied.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(),
                        response.diagnosis().hostDeclineReason(),
                        response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    /**
     * Writes one TERMINAL_ACTION entry with status COMPLETED, using the terminal type's text as
     * the protocol and the overall result's value as the result; context() must already hold a
     * terminal.
     */
    private void log(CardServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
    }

    /**
     * Repeating a message asks for no signature or identification, so this hook and the two below
     * return false whatever the response holds.
     */
    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return false;
    }

    /**
     * Administration-flow builder whose only override creates a fresh machine; all other
     * configuration comes from the base builder.
     */
    public static class Builder
            extends AbstractAdministrationFlowBuilder<RepeatLastMessageOpiChStateMachine, Builder, CardServiceResponse> {

        @Override
        protected RepeatLastMessageOpiChStateMachine createConstruction() {
            return new RepeatLastMessageOpiChStateMachine();
        }
    }
}
