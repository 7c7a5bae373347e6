/*
 * Asks the payment terminal for a menu item at a path given by the caller, and reports the outcome
 * to a TerminalDelegate. menu() registers with the OpiService and connects, and connected() then
 * sends a service request. Each reply is stored raw by received() and sorted by
 * handleMessageReceived into either a service response or a device request. A service response
 * ends the run in success or failure; a device request is accepted only for display output, and
 * anything else ends in an error. moveTo runs each state at once, and every ending passes through
 * FINALISING to disconnect and unregister.
 */
package eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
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
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

public class RetrieveTerminalMenuItemStateMachine extends PaymentAdministrationStateMachine<RetrieveTerminalMenuItemStateMachine.State, TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    /**
     * DEVICE_REQUEST_RECEIVED, DISPLAY_OUT and SEND_DEVICE_RESPONSE cover device requests from the
     * terminal during the exchange; the other states are the connect, request, result and finalise
     * steps.
     */
    enum State {
        CONNECT_TO_TERMINAL,
        START_MENU,
        SEND_DEVICE_RESPONSE,
        COMMUNICATE_ERROR_STATE,
        SERVICE_RESPONSE_RECEIVED,
        DEVICE_REQUEST_RECEIVED,
        FINALISING,
        COMMUNICATE_FAILURE_STATE,
        DISPLAY_OUT,
        COMMUNICATE_SUCCESS_STATE
    }

    /**
     * Menu path from menu(), which startMenu() places into the service request.
     */
    private String menuPath;
    /**
     * Last parsed service response, read by the result, failure and success states.
     */
    private ServiceResponse serviceResponse;
    private CardServiceRequest request;

    public RetrieveTerminalMenuItemStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    /**
     * The delegate and menu path are stored before registering and connecting, because connected()
     * immediately sends the request that uses menuPath.
     */
    public void menu(TerminalDelegate delegate, String menuPath) {
        MPALogging.log("Retrieve terminal menu item started");
        this.delegate = delegate;
        this.menuPath = menuPath;
        this.sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
        opiService.addDelegate(this);
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case START_MENU:
                startMenu();
                break;
            case SERVICE_RESPONSE_RECEIVED:
                serviceResponseReceived();
                break;
            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccessState();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case DISPLAY_OUT:
                displayOutput();
                break;
            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case FINALISING:
                finalising();
                break;
        }
    }

    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    /**
     * Logs the stored error, reports it through the scheduler and finalises; error must be
     * non-null, because description() is called on it.
     */
    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        androidMainLoopSchedulerInstance.execute(() -> {
                    delegate.onError(error);
                    delegate.onError(new Error(error));
                }
        );
        moveTo(State.FINALISING);
    }

    /**
     * Wraps the whole service response in a failure result and reports it as GETTING_MENU_FAILED
     * through the scheduler.
     */
    private void communicateFailureState() {
        androidMainLoopSchedulerInstance.execute(() -> {
                    PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse);
                    delegate.onError(new Error(MAPIError.GETTING_MENU_FAILED, result));
                }
        );
        moveTo(State.FINALISING);
    }

    /**
     * Answers the last stored device request, then waits for the terminal's next message, which
     * handleMessageReceived dispatches like any other reply.
     */
    private void sendDeviceResponse() {
        sendToTerminal(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    /**
     * Sends the menu request for menuPath in single socket mode; sendToTerminal handles the reply.
     */
    private void startMenu() {
        sendToTerminal(toXml(ServiceRequest.retrieveTerminalMenuItem(workstationId, SocketMode.SINGLE, terminal, menuPath)));
    }

    /**
     * received() here only stores the text, so parsing happens after the latch opens, on this
     * thread. error is checked first, so a timeout or connection loss recorded while waiting takes
     * priority over any stored response.
     */
    protected void sendToTerminal(String message) {
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(message);
        // Blocks until received() counts the latch down
        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }
        if (error == null) {
            handleMessageReceived();
        } else {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    /**
     * Chooses the next state by message kind: a service response ends the request, a device
     * request continues the exchange, and any other text is an unknown-message error. For example,
     * a display-output device request moves to DEVICE_REQUEST_RECEIVED and then to DISPLAY_OUT.
     */
    private void handleMessageReceived() {
        if (isServiceResponse(response)) {
            serviceResponse = fromXml(response, ServiceResponse.class);
            moveTo(State.SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            moveTo(State.DEVICE_REQUEST_RECEIVED);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    /**
     * Only display-output requests are handled; any other device request stops the run with an
     * unknown-message error.
     */
    private void deviceRequestReceived() {
        if (deviceRequest.isDisplayOut()) {
            moveTo(State.DISPLAY_OUT);
        } else {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void stopMachineWithError(MAPIError error) {
        this.error = error;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    /**
     * Logs the overall result as a completed terminal action before choosing between the success
     * and failure branches.
     */
    private void serviceResponseReceived() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(serviceResponse.overallResult().toString())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Only a successful overall result is reported as success; any other one as a failure.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(State.COMMUNICATE_FAILURE_STATE);
        }
    }

    /**
     * Only the response's overall result is passed on in the success result.
     */
    private void communicateSuccessState() {
        successCallback(PaymentAdministrationResult.success(serviceResponse.overallResult()));
        moveTo(State.FINALISING);
    }

    @Override
    public void received(String message) {
        // Nothing is parsed here; the waiting sendToTerminal does that once it is released.
        this.response = message;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // If a response timeout is already recorded, a later connection loss is ignored, so the
        // timeout stays the reported error.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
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
        // Connecting is what triggers the menu request.
        moveTo(State.START_MENU);
    }

    @Override
    protected void moveTo(State state) {
        // The parameter shadows the field, hence this.state.
        this.state = state;
        runState();
    }

}
