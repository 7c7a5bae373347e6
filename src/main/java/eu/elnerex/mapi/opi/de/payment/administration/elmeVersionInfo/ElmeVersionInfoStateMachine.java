/*
 * Runs an elme version info request against an OPI terminal as a chain of states; each moveTo
 * stores the state and runs it straight away on the same thread. elmeVersionInfo registers the
 * machine with the OPI service and connects, and the connected callback sends the ServiceRequest.
 * send writes the XML and waits on a latch until received stores the reply and calls
 * latchCountdown. A display output DeviceRequest leads to DISPLAY_OUT, and a ServiceResponse is
 * logged and turned into success or failure. The error, failure and success states all finish in
 * FINALISING, which disconnects and removes the machine as delegate.
 */
package eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.serializers.Serializer;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

/**
 * This class follows the OPI communication protocols to perform a elme version info operation with a given terminal,
 * in the same steps as the status operation: one ServiceRequest, display output DeviceRequests are
 * shown to the user, any other DeviceRequest ends the operation with an error.
 */
public class ElmeVersionInfoStateMachine extends PaymentAdministrationStateMachine<ElmeVersionInfoStateMachine.State, TerminalDelegate, Void, Void>
        implements Channel0Client.Delegate {

    /**
     * Assigned only in handleMessagereceived and read by the log line and by both result states.
     * It is null until a ServiceResponse has been parsed.
     */
    private ServiceResponse serviceResponse;

    public ElmeVersionInfoStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    /**
     * Stores the delegate and the device-response state in base-class fields. The machine
     * registers as OPI delegate before connecting so the connected callback is delivered to it.
     */
    public void elmeVersionInfo(TerminalDelegate delegate) {
        MPALogging.log("ElmeVersionInfo started");
        this.delegate = delegate;
        this.sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
        opiService.addDelegate(this);
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        // A State without a case here does nothing and leaves the flow stuck, so each value given
        // to moveTo must appear in this switch.
        switch (state) {
            case CONNECT_TO_TERMINAL -> connectToTerminal();
            case REQUEST_ELME_VERSION_INFO -> requestElmeVersionInfo();
            case SERVICE_RESPONSE_RECEIVED -> serviceResponseReceived();
            case COMMUNICATE_SUCCESS_STATE -> communicateSuccessState();
            case SEND_DEVICE_RESPONSE -> sendDeviceResponse();
            case DISPLAY_OUT-> displayOutput();
            case FINALISING -> finalising();
            case COMMUNICATE_ERROR_STATE -> communicateErrorState();
            case COMMUNICATE_FAILURE_STATE -> communicateFailureState();
            case DEVICE_REQUEST_RECEIVED -> deviceRequestReceived();
        }
    }

    /**
     * Final state with no further moveTo; the chain of nested state calls returns from here.
     */
    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("elme version info")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());
        // Posts both error callbacks to the main-loop scheduler: the MAPIError itself and a result
        // Error built from it.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        moveTo(State.FINALISING);
    }

    private void communicateFailureState() {
        // A non-success overall result is reported twice. The first is a payment administration
        // error carrying the parsed response. The second is an Error with
        // PAYMENT_ADMINISTRATION_ERROR that wraps the same result.
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult elmeVersionInfoFailure = PaymentAdministrationResult.failure(serviceResponse);
            delegate.onPaymentAdministrationError(elmeVersionInfoFailure);
            delegate.onError((new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ADMINISTRATION_ERROR,elmeVersionInfoFailure)));
        });
        moveTo(State.FINALISING);
    }

    /**
     * Replies to the stored DeviceRequest. send then waits for the following terminal message,
     * which handleMessagereceived classifies as before.
     */
    private void sendDeviceResponse() {
        send(toXml(DeviceResponse.from(deviceRequest, null,false, workstationId)));
    }

    private void requestElmeVersionInfo() {
        send(toXml(ServiceRequest.elmeVersionInfo(workstationId, SocketMode.SINGLE, terminal)));
    }

    protected void send(String xml) {
        // The latch is created anew for each message, ahead of the write.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(xml);
        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }

        // error is set by the timeout and connection-lost callbacks. When it is non-null, the
        // stored response is not parsed and the error state runs instead.
        if (error == null) {
            handleMessagereceived();
        } else {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    /**
     * Example: a ServiceResponse is parsed into serviceResponse and goes to
     * SERVICE_RESPONSE_RECEIVED. Text that is neither a ServiceResponse nor a DeviceRequest ends
     * the flow with RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
     */
    private void handleMessagereceived() {
        if(isServiceResponse(response)){
            this.serviceResponse = fromXml(response, ServiceResponse.class);
            moveTo(State.SERVICE_RESPONSE_RECEIVED);
        }else if(isDeviceRequest(response)){
            this.deviceRequest = fromXml(response,DeviceRequest.class);
            moveTo(State.DEVICE_REQUEST_RECEIVED);
        }else{
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    private void deviceRequestReceived() {
        // Display output is the only device request handled. Every other kind stops the flow with
        // RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
        if(deviceRequest.isDisplayOut()){
            moveTo(State.DISPLAY_OUT);
        }else{
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void stopMachineWithError(MAPIError error) {
        this.error = error;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    private void serviceResponseReceived() {
            // The overall result is logged as COMPLETED in every case. ResultState.SUCCESS goes to
            // the success state, and any other value goes to the failure state.
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type("elme version info")
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(serviceResponse.overallResult().toString())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION).build());
            if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
                moveTo(State.COMMUNICATE_SUCCESS_STATE);
            } else {
                moveTo(State.COMMUNICATE_FAILURE_STATE);
            }
    }

    private void communicateSuccessState() {
        // Reports success with the parsed response, then finalises immediately.
        successCallback(PaymentAdministrationResult.success(serviceResponse));
        moveTo(State.FINALISING);
    }

    // Channel0 callbacks

    @Override
    public void received(String response) {
        // The reply text is saved before latchCountdown is called, so it is in place when
        // handleMessagereceived reads it.
        this.response = response;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        // Goes straight to the error state, unlike connectionLost and t2Timeout, which use
        // releaseSenderOrMoveTo.
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // If t2Timeout has already set RESPONSE_TIMEOUT, a following connection drop changes
        // nothing. The timeout stays the reported error, and releaseSenderOrMoveTo is not called
        // again.
        if(!MAPIError.RESPONSE_TIMEOUT.equals(error)){
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // The ServiceRequest goes out only once the connection is reported as established.
        moveTo(State.REQUEST_ELME_VERSION_INFO);
    }

    @Override
    protected void moveTo(State state) {
        // state must be set before runState reads it. Since runState calls moveTo again, later
        // states run nested inside earlier ones, and code after a moveTo call runs only after they
        // return.
        this.state = state;
        runState();
    }

    enum State {
        /**
         * SEND_DEVICE_RESPONSE is the state that elmeVersionInfo stores in sendDeviceResponse.
         */
        CONNECT_TO_TERMINAL, REQUEST_ELME_VERSION_INFO, SEND_DEVICE_RESPONSE,COMMUNICATE_ERROR_STATE,
        SERVICE_RESPONSE_RECEIVED, DEVICE_REQUEST_RECEIVED, FINALISING, COMMUNICATE_FAILURE_STATE, DISPLAY_OUT,
        COMMUNICATE_SUCCESS_STATE
    }

}
