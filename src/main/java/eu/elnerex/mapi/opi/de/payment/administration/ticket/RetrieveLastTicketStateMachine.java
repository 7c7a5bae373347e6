/*
 * Runs the retrieve-last-ticket exchange with an external payment terminal over the OPI service as
 * a blocking state machine. retrieveLastTicket registers this object for OPI callbacks and
 * connects, and connected() then sends a CardServiceRequest. send waits on a latch until
 * received() supplies the terminal's reply. Device requests from the terminal are answered one at
 * a time, with printer output kept as merchant or customer receipt lines. When a
 * CardServiceResponse arrives, the receipts go to the delegate and FINALISING reports the outcome
 * and disconnects. Every delegate call is posted through the main-loop scheduler, and any error
 * left in the inherited error field is reported from FINALISING.
 */
package eu.elnerex.mapi.opi.de.payment.administration.ticket;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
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
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RetrieveLastTicketStateMachine extends PaymentAdministrationStateMachine<RetrieveLastTicketStateMachine.State, TerminalDelegate, Void, Void> implements Channel0Client.Delegate {
    enum State {
        CONNECT_TO_TERMINAL,
        REQUEST_REPRINT_LAST_TICKET,
        COMMUNICATE_ERROR_STATE,
        COMMUNICATE_SUCCESS_STATE,
        FINALISING,
        PRINT_RECEIPTS,
        DEVICE_REQUEST_RECEIVED,
        DISPLAY_OUT,
        PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED,
        PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED,
        CARD_SERVICE_RESPONSE_RECEIVED,
        SEND_DEVICE_RESPONSE
    }

    /**
     * Holds the lines of the latest non-empty printer device request; while a list stays empty,
     * printReceipts sends nothing for that receipt.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Stays null until a CardServiceResponse is parsed; finalising reads it only when no error is
     * set.
     */
    private CardServiceResponse cardServiceResponse;
    /**
     * Delegate callbacks are posted through this scheduler instead of running on the thread that
     * drives the machine.
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance;

    public RetrieveLastTicketStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
        androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
        sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
    }

    public void retrieveLastTicket(final TerminalDelegate delegate) {
        MPALogging.log("Retrieve last ticket started");

        this.delegate = delegate;

        // Registering before connecting lets the connected, received and failure callbacks reach
        // this machine; finalising removes it again.
        opiService.addDelegate(this);

        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);

        // A handler that calls moveTo runs the next state at once, so one pass nests through
        // several states on the current stack until send blocks or FINALISING returns.
        switch (state) {
            case CONNECT_TO_TERMINAL:
                opiService.connect();
                break;
            case REQUEST_REPRINT_LAST_TICKET:
                requestRetrieveLastTicket();
                break;
            case COMMUNICATE_SUCCESS_STATE:
                moveTo(State.FINALISING);
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case DEVICE_REQUEST_RECEIVED:
                handleDeviceRequest();
                break;
            case DISPLAY_OUT:
                displayOutput();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED:
                printerDeviceRequestMessageReceived();
                break;
            case PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED:
                printerReceiptDeviceRequestMessageReceived();
                break;
            case FINALISING:
                finalising();
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                printReceipts();
                break;
            default:
                break;
        }
    }

    private void communicateErrorState() {
        // Reached from finalising once error is set; the log records the error description as the
        // action result.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build()
        );

        // One posted task gives the delegate the error twice, first as the MAPIError and then
        // wrapped in an Error.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new Error(error));
        });
    }

    private void finalising() {
        // With an error set, cardServiceResponse may be null (for example after a failed parse or
        // a lost connection), so the error path is taken before it is read.
        if (error != null) {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        } else {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type("retrieve last ticket")
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(cardServiceResponse.overallResult().toString())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build()
            );

            // Any overall result other than SUCCESS is reported as a failure.
            if (ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
                handleSuccess();
            } else {
                handleFailure();
            }
        }

        // Runs after either branch, so the connection is closed and OPI callbacks stop on success,
        // failure and error alike.
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void sendDeviceResponse() {
        // Answers the stored deviceRequest, and send then blocks for the terminal's next message,
        // which keeps the device request loop going until a CardServiceResponse arrives.
        send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    private void requestRetrieveLastTicket() {
        // The terminal's reply to this request comes back through send into handleMessageReceived.
        send(toXml(CardServiceRequest.retrieveLastTicket(workstationId, SocketMode.SINGLE, terminal)));
    }

    private void handleFailure() {
        // Both callbacks run in one posted task and share the same failure result; the second
        // wraps it in an Error with REPRINT_LAST_TICKET_FAILED.
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.failure(cardServiceResponse);
            delegate.onPaymentAdministrationError(paymentAdministrationResult);
            delegate.onError(new Error(MAPIError.REPRINT_LAST_TICKET_FAILED, paymentAdministrationResult));
        });
    }

    private void handleSuccess() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(cardServiceResponse.overallResult())));
    }

    private void printReceipts() {
        // The merchant receipt is posted before the customer receipt, and a receipt the terminal
        // never sent stays empty and is skipped.
        if (!merchantReceipt.isEmpty()) {
            PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(receipt));
        }

        if (!customerReceipt.isEmpty()) {
            PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(receipt));
        }

        moveTo(State.FINALISING);
    }

    private void printerReceiptDeviceRequestMessageReceived() {
        List<String> textLines = deviceRequest.output().textLines();
        // Null or empty text keeps any earlier customer lines, and a later non-empty request
        // replaces them; either way the terminal gets a DeviceResponse.
        if (!(textLines == null) && !textLines.isEmpty()) {
            customerReceipt = textLines;
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    private void printerDeviceRequestMessageReceived() {
        List<String> textLines = deviceRequest.output().textLines();
        // Uses the same rule as the customer receipt, for printer output that becomes the merchant
        // receipt.
        if (!(textLines == null) && !textLines.isEmpty()) {
            merchantReceipt = textLines;
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    protected void send(String message) {
        // Each message gets a fresh one-count latch, and the calling thread blocks until it is
        // counted down, normally by received() after it stores response.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(message);

        try {
            latch.await();
        } catch (InterruptedException exception) {
            MPALogging.log("Unable to await on CountDownLatch " + exception);
            // An interruption is treated as a lost connection and goes straight to FINALISING
            // without reading response.
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.FINALISING);
            return;
        }

        // An error set while waiting, such as a T2 timeout or a lost connection, takes precedence
        // over any stored response.
        if (error != null) {
            moveTo(State.FINALISING);
        } else {
            handleMessageReceived();
        }
    }

    /**
     * An unrecognised device request ends the exchange through FINALISING, which reports the error.
     */
    private void handleDeviceRequest() {
        if (deviceRequest.isDisplayOut()) {
            moveTo(State.DISPLAY_OUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(State.PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(State.PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED);
        } else {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void stopMachineWithError(MAPIError error) {
        this.error = error;
        moveTo(State.FINALISING);
    }

    private void handleMessageReceived() {
        // A reply that is neither type leaves the state unchanged, and send returns without a
        // further move.
        if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
            // A failed parse still passes through CARD_SERVICE_RESPONSE_RECEIVED, so the collected
            // receipts are handed on before finalising reports the error.
            if (cardServiceResponse == null) {
                error = MAPIError.CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED;
            }

            moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            // Unlike a bad card service response, an unparseable device request stops the machine
            // at once, without printing receipts.
            if (deviceRequest == null) {
                stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
                return;
            }

            moveTo(State.DEVICE_REQUEST_RECEIVED);
        }
    }

    @Override
    protected void moveTo(final State toState) {
        // The new state runs synchronously on the caller's thread with no queue, so a handler that
        // moves returns only after all following states have run.
        this.state = toState;
        runState();
    }

    @Override
    public void received(String message) {
        // response must be stored before the countdown, because the woken send reads it right
        // after the wait.
        response = message;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.FINALISING);
    }

    @Override
    public void connectionLost() {
        // A connection drop that follows a T2 timeout keeps RESPONSE_TIMEOUT as the reported error
        // instead of overwriting it.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            releaseSenderOrMoveTo(State.FINALISING);
        }
    }

    @Override
    public void t2Timeout() {
        // The error is set before releasing, so a waiting send that is released takes its error
        // path in the check after the wait.
        error = MAPIError.RESPONSE_TIMEOUT;
        releaseSenderOrMoveTo(State.FINALISING);
    }

    @Override
    public void connected() {
        // The reprint request is sent only once the connection is up, because connect() itself
        // does not move the machine.
        moveTo(State.REQUEST_REPRINT_LAST_TICKET);
    }
}
