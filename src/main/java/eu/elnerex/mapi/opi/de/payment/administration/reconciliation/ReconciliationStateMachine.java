/*
 * Runs a terminal reconciliation, with or without period closure, over channel 0 as a synchronous
 * state machine. reconciliate registers with the OpiService and connects; connected() sends the
 * reconciliation request, and each send blocks on a latch until received() supplies the reply.
 * Display and printer device requests are acknowledged with a device response, which leads to the
 * next reply. The final service response hands receipts to the delegate, logs the result as
 * "period closing" or "transaction overview", reports success or failure and disconnects. A failed
 * or lost connection, a timeout, an interrupted wait or an unknown message ends in the error
 * state, which also disconnects.
 */
package eu.elnerex.mapi.opi.de.payment.administration.reconciliation;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static eu.elnerex.mapi.core.MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.RECONCILIATION_WITH_CLOSURE_FAILED;
import static eu.elnerex.mapi.core.MAPIError.RESPONSE_TIMEOUT;
import static eu.elnerex.mapi.core.MAPIError.TERMINAL_CONNECTION_LOST;
import static eu.elnerex.mapi.core.logging.MPALogging.log;
import static eu.elnerex.mapi.core.payment.PaymentAdministrationResult.failure;
import static eu.elnerex.mapi.core.payment.PaymentAdministrationResult.success;
import static eu.elnerex.mapi.core.payment.SocketMode.SINGLE;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.COMMUNICATE_ERROR_STATE;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.COMMUNICATE_FAILURE;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.COMMUNICATE_SUCCESS;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.DEVICE_REQUEST_RECEIVED;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.DISPLAY_OUTPUT;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.FINALISING;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.PRINTER_OUT;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.PRINTER_RECEIPT_OUT;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.REQUEST_RECONCILIATION;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.SEND_DEVICE_RESPONSE;
import static eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine.State.SERVICE_RESPONSE_RECEIVED;

public class ReconciliationStateMachine extends PaymentAdministrationStateMachine<ReconciliationStateMachine.State, TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    /**
     * Final terminal reply, set when a service response is parsed and read by the result and
     * logging steps.
     */
    private ServiceResponse serviceResponse;
    /**
     * Replaced by each printer-output request, so only the latest merchant lines are kept.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Chooses the reconciliation request variant and the log label.
     */
    private boolean withClosure;

    public ReconciliationStateMachine(final Serializer serializer,
                                      final OpiService opiService,
                                      final boolean withClosure,
                                      final ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
        this.withClosure = withClosure;
        // Records, in an inherited field, the state this machine uses to answer device requests.
        this.sendDeviceResponse = SEND_DEVICE_RESPONSE;
    }

    /**
     * The delegate is set and this machine registered before connecting, because connection events
     * and replies arrive through the Channel0Client.Delegate methods.
     */
    public void reconciliate(final TerminalDelegate delegate) {
        log("Reconciliation started");
        this.delegate = delegate;
        this.opiService.addDelegate(this);
        moveTo(CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        // CONNECT_TO_TERMINAL and DISPLAY_OUTPUT use inherited steps; the other states have
        // handlers below.
        switch(state) {
            case CONNECT_TO_TERMINAL -> connectToTerminal();
            case REQUEST_RECONCILIATION -> requestReconciliation();
            case COMMUNICATE_ERROR_STATE -> communicateErrorState();
            case DISPLAY_OUTPUT -> displayOutput();
            case PRINTER_OUT -> printerOut();
            case PRINTER_RECEIPT_OUT -> printerReceiptOut();
            case DEVICE_REQUEST_RECEIVED -> deviceRequestReceived();
            case SEND_DEVICE_RESPONSE -> sendDeviceResponse();
            case SERVICE_RESPONSE_RECEIVED -> serviceResponseReceived();
            case COMMUNICATE_SUCCESS -> communicateSuccess();
            case COMMUNICATE_FAILURE -> communicateFailure();
            case FINALISING -> finalising();
        }
    }

    /**
     * Receipts go to the delegate before logging and the outcome; empty receipt lists are skipped.
     */
    private void serviceResponseReceived() {
        if(!merchantReceipt.isEmpty()) {
            final var receipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
            this.androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(receipt));
        }

        if(!customerReceipt.isEmpty()) {
            final var receipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
            this.androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(receipt));
        }

        final var protocol = terminal.terminalType().toString();
        // Closure selects "period closing", otherwise "transaction overview".
        final var type = withClosure ? "period closing" : "transaction overview";

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(type)
                .protocol(protocol)
                .terminal_action_result(serviceResponse.overallResult().toString())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Any overall result other than SUCCESS counts as a failure.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(COMMUNICATE_SUCCESS);
        } else {
            moveTo(COMMUNICATE_FAILURE);
        }
        // Runs after the outcome state returns, since neither outcome handler moves on.
        moveTo(FINALISING);
    }

    private void printerOut() {
        final var textLines = this.deviceRequest.output().textLines();
        if (textLines != null && !textLines.isEmpty()) {
            // Earlier merchant lines are dropped in favour of this request's list.
            this.merchantReceipt = textLines;
        }
        moveTo(SEND_DEVICE_RESPONSE);
    }

    private void printerReceiptOut() {
        final var textLines = this.deviceRequest.output().textLines();
        if (textLines != null && !textLines.isEmpty()) {
            // Earlier customer lines are dropped in favour of this request's list.
            this.customerReceipt = textLines;
        }
        moveTo(SEND_DEVICE_RESPONSE);
    }

    private void requestReconciliation() {
        // Opening request, sent in single socket mode; withClosure picks closure or overview.
        final String serviceRequest = toXml(ServiceRequest.reconciliation(workstationId, SINGLE, terminal, withClosure));
        this.send(serviceRequest);
    }

    /**
     * Last state: with no further move, the nested moveTo chain unwinds from here.
     */
    private void finalising() {
        this.opiService.disconnect();
        this.opiService.removeDelegate(this);
    }

    private void communicateSuccess() {
        // Posts the whole service response, wrapped as a success, to the delegate on the main-loop
        // scheduler.
        this.androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(success(serviceResponse)));
    }

    /**
     * Every shown path sets error before moving here. The error is logged under the closure or
     * overview label, sent through both onError overloads, and the connection is closed.
     */
    private void communicateErrorState() {
        final var protocol = terminal.terminalType().toString();
        final var type = withClosure ? "period closing" : "transaction overview";

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(type)
                .protocol(protocol)
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        this.androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new Error(error));
        });
        moveTo(FINALISING);
    }

    private void communicateFailure() {
        this.androidMainLoopSchedulerInstance.execute(() -> {
            // The same error code is used whether or not closure was requested.
            final var response = failure(serviceResponse);
            delegate.onPaymentAdministrationError(response);
            delegate.onError(new Error(RECONCILIATION_WITH_CLOSURE_FAILED, response));
        });
    }

    private void sendDeviceResponse() {
        // Every handled device request gets the same reply: no input and false for the flag the
        // decline path sets to true.
        final String deviceResponse = toXml(DeviceResponse.from(deviceRequest, null, false, workstationId));
        this.send(deviceResponse);
    }

    private void deviceRequestReceived() {
        // Only display and printer requests are handled. Any other device request is declined with
        // a failure response.
        if(deviceRequest.isDisplayOut()) {
            moveTo(DISPLAY_OUTPUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(PRINTER_OUT);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(PRINTER_RECEIPT_OUT);
        } else {
            send(toXml(DeviceResponse.from(deviceRequest, null, true, workstationId)));
        }
    }

    // responses handling on c0
    protected void send(final String message) {
        // A fresh latch per message lets received() release exactly this wait, which blocks the
        // calling thread.
        latch = new CountDownLatch(1);
        this.opiService.sendToTerminal(message);
        try {
            latch.await();
        } catch (final InterruptedException e) {
            log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is reported as a lost connection.
            error = TERMINAL_CONNECTION_LOST;
            moveTo(COMMUNICATE_ERROR_STATE);
            // The interrupt status is restored after the error state has run, so callers up the
            // stack can still see it.
            Thread.currentThread().interrupt();
            return;
        }
        // A non-null error set during the wait, such as a timeout or lost connection, skips
        // parsing.
        if(error == null) {
            handleMessagereceived();
        } else {
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    private void handleMessagereceived() {
        // Tries a service response first, then a device request; anything else is an error.
        if(isServiceResponse(response)) {
            this.serviceResponse = fromXml(response, ServiceResponse.class);
            moveTo(SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(response)) {
            this.deviceRequest = fromXml(response, DeviceRequest.class);
            moveTo(DEVICE_REQUEST_RECEIVED);
        } else {
            error = RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void received(final String message) {
        // The reply is stored before the latch is released so the waiting send() reads it.
        this.response = message;
        this.latchCountdown();
    }

    // communication handling on c0
    @Override
    public void connectionFailed() {
        // Moves straight to the error state, unlike connectionLost and t2Timeout, which use
        // releaseSenderOrMoveTo.
        error = FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A lost connection after a timeout keeps RESPONSE_TIMEOUT as the reported error.
        if(!RESPONSE_TIMEOUT.equals(error)) {
            error = TERMINAL_CONNECTION_LOST;
            releaseSenderOrMoveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        // A timeout overwrites any error already recorded.
        error = RESPONSE_TIMEOUT;
        releaseSenderOrMoveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // The reconciliation request is sent only once the connection is up.
        moveTo(REQUEST_RECONCILIATION);
    }

    @Override
    protected void moveTo(final State state) {
        // Runs the new state at once, so each transition nests inside the previous handler's call.
        this.state = state;
        runState();
    }

    /**
     * Constant order carries no meaning; transitions are set by the moveTo calls.
     */
    enum State {
        CONNECT_TO_TERMINAL,
        REQUEST_RECONCILIATION,
        SERVICE_RESPONSE_RECEIVED,
        COMMUNICATE_ERROR_STATE,
        SEND_DEVICE_RESPONSE,
        DEVICE_REQUEST_RECEIVED,
        DISPLAY_OUTPUT,
        PRINTER_OUT,
        PRINTER_RECEIPT_OUT,
        COMMUNICATE_FAILURE,
        COMMUNICATE_SUCCESS,
        FINALISING,
    }

}
