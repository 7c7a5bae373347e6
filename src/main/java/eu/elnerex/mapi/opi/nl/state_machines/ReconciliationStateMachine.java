/*
 * Builds the reconciliation ServiceRequest and turns the terminal's ServiceResponse into an
 * administration Result. The request type follows withClosure, the shift number is added to the
 * context's POS data when one is given, and the context's private data is attached. Both
 * conversions log the outcome first and then report the overall result value. On success they add
 * a transaction overview, and on failure decline information from the diagnosis.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

/**
 * Administration flow for a reconciliation. With closure it closes the period; without closure
 * it only reports the current shift (the transaction overview). It never asks for signatures.
 */
public class ReconciliationStateMachine extends AbstractOpiNlStateMachine<ReconciliationStateMachine, ServiceResponse> {

    /**
     * False unless the builder sets it, which selects a plain reconciliation.
     */
    private boolean withClosure;
    /**
     * Optional. When null, no shift number is put in the request.
     */
    private Integer shiftNumber;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Example: shiftNumber 7 is written into the POS data as the string "7"; a null shift
        // number leaves the POS data as the context gave it.
        PosData posData = context.posData();
        if (shiftNumber != null) {
            posData.shiftNumber(String.valueOf(shiftNumber));
        }

        // Unlike the status request, this one carries the context's private data, built fresh on
        // each call.
        return ServiceRequest.builder()
                .requestType(withClosure ? RequestType.RECONCILIATION_WITH_CLOSURE.value() : RequestType.RECONCILIATION.value())
                .workstationId(context.workstationId())
                .privateData(context.privateData().build())
                .posData(posData)
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    /**
     * A reconciliation reply is reported with a transaction overview.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {
        log(response);
        // The overview is an empty TransactionOverview, present only when the response has a
        // reconciliation element and null otherwise.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withTransactionOverview(response.reconciliation() != null ? new TransactionOverview() : null)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        log(response);
        // Decline information is built only when a Diagnosis is present, from its module, host
        // decline reason and terminal decline reason; without a Diagnosis it is null.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withTransactionDeclineInformation(response.diagnosis() != null ? new TransactionDeclineInformation(response.diagnosis().module(),
                        response.diagnosis().hostDeclineReason(),
                        response.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    private void log(ServiceResponse response) {
        // The action type follows withClosure, and the protocol comes from the terminal's type, so
        // the context must hold a terminal.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(withClosure ? "period closing" : "transaction overview")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        // None of the three request hooks in this flow asks for a customer signature, merchant
        // signature or identification.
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
     * Writes straight into the machine under construction; withClosure keeps its default of false
     * unless set, which gives a transaction overview.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<ReconciliationStateMachine, Builder, ServiceResponse> {

        @Override
        protected ReconciliationStateMachine createConstruction() {
            return new ReconciliationStateMachine();
        }

        public Builder withClosure(boolean withClosure) {
            construction.withClosure = withClosure;
            return this;
        }

        /**
         * Optional; a null value leaves the shift number out of the request.
         */
        public Builder shiftNumber(Integer shiftNumber) {
            construction.shiftNumber = shiftNumber;
            return this;
        }
    }
}
