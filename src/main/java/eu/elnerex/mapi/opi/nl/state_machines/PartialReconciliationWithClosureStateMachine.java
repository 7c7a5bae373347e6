/*
 * Asks an OPI NL terminal for a partial reconciliation with closure, optionally limited to one
 * shift, and maps the reply to an administration Result. getServiceRequest merges the context's
 * PosData, the optional shift number and the context's private data into one ServiceRequest. The
 * success and failure converters both log a completed "partial period closing" action and use the
 * overall result as the Result state; the failure one adds decline information from the diagnosis.
 * None of the signature or identification hooks ever asks for anything.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

public class PartialReconciliationWithClosureStateMachine
        extends AbstractOpiNlStateMachine<PartialReconciliationWithClosureStateMachine, ServiceResponse> {

    /**
     * Optional, and null unless set through Builder.shiftNumber, in which case the shift number is
     * left out of the request.
     */
    private Integer shiftNumber;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {

        PosData posData = context.posData();
        if (shiftNumber != null) {
            // Sent as a decimal string, so shift 3 becomes "3".
            posData.shiftNumber(String.valueOf(shiftNumber));
        }

        // Unlike card validation, this request uses context.privateData(), so any configured
        // merchant and customer email addresses go with it.
        return ServiceRequest.builder()
                .requestType(RequestType.PARTIAL_RECONCILIATION_WITH_CLOSURE.value())
                .workstationId(context.workstationId())
                .privateData(context.privateData().build())
                .posData(posData)
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {
        // Needs the terminal on the context for the protocol field; the log entry is COMPLETED
        // even though the result state may still report a problem.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("partial period closing")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // The state is copied straight from the overall result value, with no decline information
        // on the success path.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .build();
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        // An administration request has no cardholder step, so no signature or identification is
        // ever asked for.
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("partial period closing")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Decline information is only built when the response carries a diagnosis, and otherwise
        // stays null.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(),
                        response.diagnosis().hostDeclineReason(),
                        response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    @Override
    protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
        return false;
    }

    public static class Builder extends AbstractAdministrationFlowBuilder<PartialReconciliationWithClosureStateMachine, PartialReconciliationWithClosureStateMachine.Builder, ServiceResponse> {

        @Override
        protected PartialReconciliationWithClosureStateMachine createConstruction() {
            return new PartialReconciliationWithClosureStateMachine();
        }

        /**
         * Passing null clears a shift number set earlier, and the request is then sent without
         * one.
         */
        public PartialReconciliationWithClosureStateMachine.Builder shiftNumber(Integer shiftNumber) {
            construction.shiftNumber = shiftNumber;
            return this;
        }

    }

}
