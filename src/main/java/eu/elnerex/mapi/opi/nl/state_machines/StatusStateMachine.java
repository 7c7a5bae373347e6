/*
 * Sends a STATUS ServiceRequest with the context's workstation id and POS data, and maps the
 * terminal's ServiceResponse to an administration Result. On success the terminal id comes from
 * the overall status identification when every link of that chain is present, and otherwise from
 * the context's terminal. On failure the result carries decline information from the diagnosis, if
 * there is one. Both paths log the outcome before building the result.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

/**
 * Administration flow that asks the terminal for its status. The result carries the terminal id
 * from the status's identification, which terminal discovery stores on the terminal.
 */
public class StatusStateMachine extends AbstractOpiNlStateMachine<StatusStateMachine, ServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // No private data is attached here, and no shift number is set in the POS data.
        return ServiceRequest.builder()
                .requestType(RequestType.STATUS.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {
        log(response);
        // Example: a response with an OverallStatus but no Identification makes the getter chain
        // hit null, so PropertyResolver gives an empty Optional and the terminal's own id is used;
        // with no terminal in the context the id is null.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withTerminalId(PropertyResolver.resolve(() -> response.overallStatus().identification().terminalId())
                        .orElse(context().terminal() != null ? context().terminal().terminalId() : null))
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        log(response);
        // Same diagnosis mapping as the reconciliation flow: a missing Diagnosis gives null
        // decline information.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(),
                        response.diagnosis().hostDeclineReason(),
                        response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    private void log(ServiceResponse response) {
        // Logs the action as "status"; the result value comes from overallResultType, so a missing
        // or unknown OverallResult is logged as FAILURE.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        // None of the three request hooks in this flow asks for a signature or identification.
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
        return false;
    }

    /**
     * Adds no options of its own; the flow needs nothing beyond the common administration
     * settings.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<StatusStateMachine, Builder, ServiceResponse> {

        @Override
        protected StatusStateMachine createConstruction() {
            return new StatusStateMachine();
        }
    }
}
