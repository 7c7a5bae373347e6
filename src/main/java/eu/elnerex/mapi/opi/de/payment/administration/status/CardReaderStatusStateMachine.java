/*
 * Runs a card reader status query against an OPI terminal as a chain of synchronous state
 * transitions, with each state handler calling moveTo for its successor. cardReaderStatus
 * registers the machine as a Channel0 delegate and connects. The connected callback sends the
 * ServiceRequest, and send blocks on a latch until received, t2Timeout or connectionLost releases
 * it. A DeviceRequest from the terminal is answered with a DeviceResponse and the wait repeats,
 * while a ServiceResponse is reported to the delegate as success or failure. Success, failure and
 * error all end in FINALISING, which disconnects and unregisters the machine.
 */
package eu.elnerex.mapi.opi.de.payment.administration.status;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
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
import eu.elnerex.mapi.opi.de.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.administration.cardreader.CardReaderResult;

import java.util.concurrent.CountDownLatch;

/**
 * <p/>
 * This class follows the OPI communication protocols to perform a card reader status operation with a given terminal.
 * <p/>
 * DeviceRequest messages from the terminal will simply be responded with the generic {@link DeviceResponse}.
 * The result is provided to the user via the {@link CardReaderStatusDelegate#onSuccess(CardReaderResult)} or
 * {@link CardReaderStatusDelegate#onFailure(CardReaderResult)} callback.
 */
public class CardReaderStatusStateMachine extends OpiStateMachine<CardReaderStatusStateMachine.Status>
        implements Channel0Client.Delegate {

    /**
     * Released by received(), or on a timeout or lost connection, to wake the thread blocked in
     * send(); a fresh latch is created for every outgoing message.
     */
    private CardReaderStatusDelegate delegate;
    private CountDownLatch latch;

    /**
     * Last raw message from the terminal, written by received() before the latch is released, so
     * send() can read it once await returns.
     */
    private String response;
    /**
     * Written by the callbacks or by send(), and null while nothing has gone wrong. This class
     * never sets it back to null, so any later send() in the same run goes to the error state.
     */
    private MAPIError error;

    /**
     * Parsed in received(). Its overallResult decides between success and failure, and it is
     * passed into the CardReaderResult.
     */
    private ServiceResponse serviceResponse;
    /**
     * Holds the most recent terminal DeviceRequest, which SEND_DEVICE_RESPONSE answers through
     * DeviceResponse.from.
     */
    private DeviceRequest deviceRequest;

    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();

    public CardReaderStatusStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    /**
     * The delegate is stored and the machine registered with opiService before connecting, because
     * connecting leads to the connected or connectionFailed callbacks on this object.
     */
    public void cardReaderStatus(CardReaderStatusDelegate delegate) {
        MPALogging.log("Card reader status started");
        this.delegate = delegate;
        opiService.addDelegate(this);
        moveTo(Status.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void moveTo(Status state) {
        MPALogging.log("Handling state: " + state);
        // Only dispatches. Each handler picks the next state itself, so one run nests moveTo calls
        // on the stack until FINALISING returns.
        switch (state) {
            case CONNECT_TO_TERMINAL -> connectToTerminal();
            case REQUEST_CARD_READER_STATUS -> requestCardReaderStatus();
            case COMMUNICATE_ERROR_STATE -> communicateErrorState();
            case COMMUNICATE_SUCCESS_STATE -> communicateSuccessState();
            case COMMUNICATE_FAILURE_STATE -> communicateFailureState();
            case SEND_DEVICE_RESPONSE -> sendDeviceResposne();
            case FINALISING -> finalising();
        }
    }

    private void sendDeviceResposne() {
        // Answers the stored DeviceRequest with a generic response, then send() blocks again for
        // the terminal's next message, which may be the ServiceResponse or another DeviceRequest.
        send(toXml(DeviceResponse.from(deviceRequest, null,false, workstationId)));
    }

    private void communicateFailureState() {
        // The delegate callback is run through the main-loop scheduler, and FINALISING is then
        // entered on the current thread.
        androidMainLoopSchedulerInstance.execute(() -> delegate.onFailure(CardReaderResult.failure(serviceResponse)));
        moveTo(Status.FINALISING);
    }

    private void communicateSuccessState() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.onSuccess(CardReaderResult.success(serviceResponse)));
        moveTo(Status.FINALISING);
    }

    private void communicateErrorState() {
            // The error description is logged as a completed terminal action before the delegate
            // is told.
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type("card reader status")
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(error.description())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION).build());
            // The delegate receives the error twice: once as the MAPIError and once wrapped in the
            // API Error result type.
            androidMainLoopSchedulerInstance.execute(() -> {
                delegate.onError(error);
                delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
            });
        moveTo(Status.FINALISING);
    }

    private void finalising() {
        // Success, failure and error all reach this step, which closes the connection and drops
        // this machine's delegate registration.
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void requestCardReaderStatus() {
        send(toXml(ServiceRequest.cardReaderStatus(workstationId, SocketMode.SINGLE, terminal)));
    }

    private void send(String xml) {
        // A new single-count latch is made for each message. It is created before sendToTerminal,
        // so a reply that arrives at once still finds the latch for this message.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(xml);
        try {
            // Blocks the thread that entered this state until received, t2Timeout or
            // connectionLost counts the latch down.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait is treated as a lost connection.
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(Status.COMMUNICATE_ERROR_STATE);
            return;
        }

        // The releasing callback sets error before counting down. For example, t2Timeout stores
        // RESPONSE_TIMEOUT and then releases the latch, so this check sends the run to
        // COMMUNICATE_ERROR_STATE.
        if (error == null) {
            handleMessageReceived();
        } else {
            moveTo(Status.COMMUNICATE_ERROR_STATE);
        }
    }

    private void handleMessageReceived() {
        // A ServiceResponse ends the exchange. Any other message that gets here is a
        // DeviceRequest, because received() flags every other type as an error.
        if(isServiceResponse(response)){
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type("card reader status")
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(serviceResponse.overallResult().toString())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION).build());
            // Only an overallResult equal to SUCCESS reports success; any other value, null
            // included, goes to failure.
            if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
                moveTo(Status.COMMUNICATE_SUCCESS_STATE);
            } else {
                moveTo(Status.COMMUNICATE_FAILURE_STATE);
            }
        }else {
            moveTo(Status.SEND_DEVICE_RESPONSE);
        }
    }

    // Channel0 callbacks

    @Override
    public void received(String response) {
        // Parsing runs on the callback thread before the latch is released, so send() sees the
        // parsed objects.
        this.response = response;
        if(isServiceResponse(response)){
            serviceResponse = fromXml(response, ServiceResponse.class);
        }else if(isDeviceRequest(response)){
            deviceRequest = fromXml(response, DeviceRequest.class);
        }else{
            // A message that is neither type is not parsed. send() sees this error after the wait
            // and moves to the error state.
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
        latch.countDown();
    }

    @Override
    public void connectionFailed() {
        // No latch is waiting while the connection is being made, so this callback enters the
        // error state directly.
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(Status.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A drop that follows a T2 timeout is ignored, so the timeout stays the reported error and
        // the error state is not entered twice.
        if(!MAPIError.RESPONSE_TIMEOUT.equals(error)){
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            // If send() is waiting, it is released and handles the error itself; otherwise this
            // callback drives the error state.
            if (latch != null && latch.getCount() > 0) {
                latch.countDown();
            } else {
                moveTo(Status.COMMUNICATE_ERROR_STATE);
            }
        }
    }

    @Override
    public void t2Timeout() {
        // Uses the same release-or-move rule as connectionLost, but a timeout always overwrites
        // any earlier error.
        error = MAPIError.RESPONSE_TIMEOUT;
        if (latch != null && latch.getCount() > 0) {
            latch.countDown();
        } else {
            moveTo(Status.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void connected() {
        // The status request is sent only once the connection is up.
        moveTo(Status.REQUEST_CARD_READER_STATUS);
    }

    enum Status {
        CONNECT_TO_TERMINAL, REQUEST_CARD_READER_STATUS, COMMUNICATE_SUCCESS_STATE,COMMUNICATE_FAILURE_STATE, FINALISING,
        COMMUNICATE_ERROR_STATE,SEND_DEVICE_RESPONSE
    }

}
