/*
 * Drives one terminal administration or operation request over an OPI connection as a synchronous
 * state machine. terminalOperation(delegate) registers the machine with the OPI service and starts
 * connecting. The connected callback then sends the service request, and send blocks on a latch
 * until a callback releases it. Each terminal message is then sorted by kind. Device requests for
 * display or printing are answered with a device response, and the wait repeats. The final service
 * response leads to receipt and config delivery, logging, and a success or failure report.
 * Delegate calls are posted to the scheduler, and both the service response path and the error
 * path end in FINALIZING, which disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.terminalOperation;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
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

import hidden.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Implements Channel0Client.Delegate so that, after addDelegate(this), terminal events reach the
 * machine through the connection and message callbacks below.
 */
public class TerminalOperationStateMachine extends PaymentAdministrationStateMachine<TerminalOperationStateMachine.State, TerminalDelegate, Void, Void>
        implements Channel0Client.Delegate {

    /**
     * Parsed final answer from the terminal. It is set only in handleMessageReceived and is read
     * when reporting success, failure and config data.
     */
    private ServiceResponse serviceResponse;
    /**
     * Merchant receipt lines gathered across every PRINTER_OUT request. They are handed to the
     * delegate only if the list is non-empty.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    /**
     * Customer receipt lines. Each PRINTER_RECEIPT_OUT replaces this list rather than appending to
     * it.
     */
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Each constructor sets only one of requestType and terminalAdministrationOperationType.
     * Whether requestType is null picks the request builder, the start log text and the ELK log
     * text.
     */
    private RequestType requestType;
    private TerminalAdministrationOperationType terminalAdministrationOperationType;

    public TerminalOperationStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal, RequestType requestType) {
        super(serializer, opiService, terminal);
        this.requestType = requestType;
        // Tells the parent which constant of this generic state type stands for sending a device
        // response.
        sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
    }

    public TerminalOperationStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal, TerminalAdministrationOperationType terminalAdministrationOperationType) {
        super(serializer, opiService, terminal);
        this.terminalAdministrationOperationType = terminalAdministrationOperationType;
        sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
    }

    /**
     * The delegate must be set and this machine registered for OPI callbacks before moving to
     * CONNECT_TO_TERMINAL, because the connection result arrives through those callbacks and later
     * states report to the delegate.
     */
    public void terminalOperation(TerminalDelegate delegate) {
        if (requestType != null) {
            MPALogging.log(requestType.toString() + " started");
        } else {
            MPALogging.log(terminalAdministrationOperationType.description() + " started");
        }
        this.delegate = delegate;
        opiService.addDelegate(this);
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        // CONNECT_TO_TERMINAL breaks and the other cases return, which ends runState the same way.
        // FINALIZING falls into default, which does nothing more.
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;

            case REQUEST_TERMINAL_OPERATION:
                terminalOperation();
                return;

            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                return;

            case DISPLAY_OUTPUT:
                displayOutput();
                return;

            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                return;

            case PRINTER_OUT:
                printerOut();
                return;

            case PRINTER_RECEIPT_OUT:
                printerReceiptOut();
                return;

            case SERVICE_RESPONSE_RECEIVED:
                serviceResponseReceived();
                return;

            case COMMUNICATE_SUCCESS:
                communicateSuccess();
                return;

            case COMMUNICATE_FAILURE:
                communicateFailure();
                return;

            case COMMUNICATE_ERROR_STATE:
                communicateMPAErrorState();
                return;

            case FINALIZING:
                finalizing();

            default:
                break;
        }
    }

    /**
     * Closes the terminal connection and undoes the addDelegate call made in
     * terminalOperation(delegate).
     */
    private void finalizing() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void communicateSuccess() {
        // Reports only the overall result. Receipts and config data were already posted in
        // serviceResponseReceived, and the move to FINALIZING is made there after this returns.
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse.overallResult())));
    }

    private void communicateFailure() {
        // Reports the failure twice: once as a payment administration error carrying the full
        // service response, and once as a general INITIALISATION_ERROR wrapping the same result.
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse);
            delegate.onPaymentAdministrationError(result);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.INITIALISATION_ERROR, result));
        });
    }

    private void communicateMPAErrorState() {
        // Only the branch matching the operation type set by the constructor logs. The camel-case
        // split turns a name such as ReadCard into Read Card for the log entry.
        if (requestType == null) {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(terminalAdministrationOperationType.description()), ' '))
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(error.description())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build());
        } else if (terminalAdministrationOperationType == null) {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(requestType.value()), ' '))
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(error.description())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build());
        }
        // The raw error goes through both onError calls. The delegate calls run later on the
        // scheduler, while the move to FINALIZING happens at once on this thread.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        moveTo(State.FINALIZING);
    }

    private void serviceResponseReceived() {
        // Receipts and then config data are posted before the success or failure report. An empty
        // list means no printer output of that kind arrived.
        if (!merchantReceipt.isEmpty()) {
            PaymentReceipt paymentReceipt = PaymentReceipt.builder()
                    .plainTextLines(merchantReceipt)
                    .build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
        }
        if (!customerReceipt.isEmpty()) {
            PaymentReceipt paymentReceipt = PaymentReceipt.builder()
                    .plainTextLines(customerReceipt)
                    .build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(paymentReceipt));
        }
        if (serviceResponse != null && serviceResponse.configData() != null) {
            androidMainLoopSchedulerInstance.execute(() -> delegate.configData(serviceResponse.configData()));
        }
        if (requestType == null) {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(terminalAdministrationOperationType.description()), ' '))
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(serviceResponse.overallResult().toString())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build());
        } else if (terminalAdministrationOperationType == null) {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(requestType.value()), ' '))
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(serviceResponse.overallResult().toString())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build());
        }
        // moveTo runs the target state synchronously, so the success or failure report is posted
        // before the next line moves on to FINALIZING. The COMMUNICATE states do not finalize
        // themselves.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(State.COMMUNICATE_SUCCESS);
        } else {
            moveTo(State.COMMUNICATE_FAILURE);
        }
        moveTo(State.FINALIZING);
    }

    /**
     * A device request that is none of these three kinds is declined with a failure device
     * response.
     */
    private void deviceRequestReceived() {
        if (deviceRequest.isDisplayOut()) {
            moveTo(State.DISPLAY_OUTPUT);
            return;
        }
        if (deviceRequest.isPrinterOut()) {
            moveTo(State.PRINTER_OUT);
            return;
        }
        if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(State.PRINTER_RECEIPT_OUT);
            return;
        }
        // The true flag marks this reply as the decline. send then waits for the terminal's next
        // message, which re-enters handleMessageReceived.
        send(toXml(DeviceResponse.from(deviceRequest, null, true, workstationId)));
    }

    private void sendDeviceResponse() {
        // Reached after a display or printer request has been handled, answering it with false
        // unlike the decline path. send then blocks for the next terminal message.
        send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    private void terminalOperation() {
        // Sent once, after connected. SocketMode.SINGLE is passed for both request kinds.
        if (requestType != null) {
            send(toXml(ServiceRequest.terminalOperation(workstationId, SocketMode.SINGLE, terminal, requestType)));
        } else {
            send(toXml(ServiceRequest.terminalAdministrationOperation(workstationId, SocketMode.SINGLE, terminal, terminalAdministrationOperationType)));
        }
    }

    private void printerOut() {
        List<String> list = deviceRequest.output().textLines();
        // Appends so that several printer outputs build one merchant receipt. For example, a
        // 3-line request followed by a 2-line request gives 5 lines. Null or empty output is
        // ignored.
        if (list != null && !list.isEmpty()) {
            merchantReceipt.addAll(list);
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    private void printerReceiptOut() {
        List<String> list = deviceRequest.output().textLines();
        if (list != null && !list.isEmpty()) {
            // Replaces rather than appends, so after two receipt outputs only the second one's
            // lines remain. The list is kept by reference.
            customerReceipt = list;
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    protected void send(String request) {
        // A CountDownLatch cannot be reset, so each send needs a fresh one with count 1. It is
        // created before sending so that a reply arriving before await still finds it.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(request);
        try {
            // Blocks the calling thread until a callback releases the latch. t2Timeout and
            // connectionLost set error before calling releaseSenderOrMoveTo, and the check below
            // reads that error.
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is treated as a lost connection.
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

    private void handleMessageReceived() {
        // The message kind decides the next state. Anything that is neither a service response nor
        // a device request goes to the error state.
        if (isServiceResponse(response)) {
            serviceResponse = fromXml(response, ServiceResponse.class);
            moveTo(State.SERVICE_RESPONSE_RECEIVED);
            return;
        }
        if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            moveTo(State.DEVICE_REQUEST_RECEIVED);
            return;
        }
        error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void received(String response) {
        // The response must be stored before the count-down, since the thread waiting in send
        // reads it as soon as it is released.
        this.response = response;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        // Moves straight to the error state on the callback's thread, because requests are only
        // sent after connected and so no send is waiting yet.
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A recorded RESPONSE_TIMEOUT is kept, so it is not replaced by TERMINAL_CONNECTION_LOST
        // and no second release or error transition happens.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        // Overwrites any earlier error with RESPONSE_TIMEOUT, which connectionLost then leaves as
        // it is.
        error = MAPIError.RESPONSE_TIMEOUT;
        releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // Starts the request from the connection callback. Since moveTo is synchronous, send then
        // blocks this callback's thread until the terminal answers.
        moveTo(State.REQUEST_TERMINAL_OPERATION);
    }

    @Override
    protected void moveTo(State state) {
        // Each transition runs the new state immediately, nested on the caller's stack, rather
        // than queuing it. Every device request round trip therefore deepens one call chain.
        this.state = state;
        runState();
    }

    /**
     * States of one exchange: connect, request, a loop of device requests answered with device
     * responses, then the service response and its report, ending in FINALIZING.
     */
    enum State {
        CONNECT_TO_TERMINAL,
        COMMUNICATE_ERROR_STATE,
        REQUEST_TERMINAL_OPERATION,
        DEVICE_REQUEST_RECEIVED,
        DISPLAY_OUTPUT,
        PRINTER_OUT,
        PRINTER_RECEIPT_OUT,
        SERVICE_RESPONSE_RECEIVED,
        COMMUNICATE_SUCCESS,
        COMMUNICATE_FAILURE,
        SEND_DEVICE_RESPONSE,
        FINALIZING;
    }

}
