/*
 * Runs one online-agent terminal command over channel 0 as a synchronous state machine.
 * onlineAgent registers with the OpiService and connects, connected() sends the online-agent
 * service request, and each send blocks on a latch until received() hands over the reply. Each
 * reply is parsed as a device request or as the final service response. A device request is
 * answered by display, printer, receipt or user-input handling, then a device response that leads
 * to the next reply. The service response hands collected receipts and config data to the
 * delegate, logs the outcome, reports success or failure and disconnects; because moveTo runs the
 * next state at once, the whole exchange nests on the calling stack.
 */
package eu.elnerex.mapi.opi.de.payment.administration.onlineAgent;

import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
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

import hidden.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static eu.elnerex.mapi.core.MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.PAYMENT_ADMINISTRATION_ERROR;
import static eu.elnerex.mapi.core.MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.RESPONSE_TIMEOUT;
import static eu.elnerex.mapi.core.MAPIError.TERMINAL_CONNECTION_LOST;
import static eu.elnerex.mapi.core.logging.MPALogging.log;
import static eu.elnerex.mapi.core.payment.PaymentAdministrationResult.failure;
import static eu.elnerex.mapi.core.payment.PaymentAdministrationResult.success;
import static eu.elnerex.mapi.core.payment.SocketMode.SINGLE;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.COMMUNICATE_ERROR_STATE;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.COMMUNICATE_FAILURE;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.COMMUNICATE_SUCCESS;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.DEVICE_REQUEST_RECEIVED;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.DISPLAY_OUTPUT;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.FINALIZING;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.INPUT_COMMAND;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.PRINTER_OUT;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.PRINTER_RECEIPT_OUT;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.REQUEST_ONLINE_AGENT;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.SEND_DEVICE_RESPONSE;
import static eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine.State.SERVICE_RESPONSE_RECEIVED;

public class TerminalCommandStateMachine extends PaymentAdministrationStateMachine<TerminalCommandStateMachine.State, TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    /**
     * Set when the user aborts an input prompt; reset at the start of inputCommand and sent as the
     * abort flag of the next device response.
     */
    private boolean abort;
    /**
     * Command of the input request the user answered; carried into the next device response, then
     * cleared.
     */
    private String command;
    /**
     * Value the user entered for the pending input request, or null when there is none.
     */
    private String input;
    /**
     * Final terminal reply, set when a service response is parsed and read by the result, logging
     * and reporting steps.
     */
    private ServiceResponse serviceResponse;
    /**
     * Merchant lines are appended across all printer-output requests of one run, so requests of 10
     * and 5 lines leave 15 lines.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    /**
     * Customer lines are replaced by each receipt-output request, so only the latest list is kept.
     */
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Both go into the online-agent service request; the agent's description also forms the log
     * label.
     */
    private Agent agent;
    private TerminalCommandRequest terminalCommandRequest;

    public TerminalCommandStateMachine(final Serializer serializer,
                                       final OpiService service,
                                       final ExternalTerminal terminal,
                                       final TerminalCommandRequest terminalCommandRequest,
                                       final Agent agent) {
        super(serializer, service, terminal);
        this.agent = agent;
        this.terminalCommandRequest = terminalCommandRequest;
        // Records, in an inherited field, the state this machine uses to answer device requests.
        this.sendDeviceResponse = SEND_DEVICE_RESPONSE;
    }

    /**
     * The delegate is set and this machine registered with the service before connecting, because
     * connection events and replies arrive through the Channel0Client.Delegate methods below.
     */
    public void onlineAgent(final TerminalDelegate delegate) {
        log(agent.description() + " started");
        this.delegate = delegate;
        this.opiService.addDelegate(this);
        moveTo(CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        // CONNECT_TO_TERMINAL and DISPLAY_OUTPUT use inherited steps; every other state has a
        // handler in this class.
        switch (state) {
            case CONNECT_TO_TERMINAL -> connectToTerminal();
            case REQUEST_ONLINE_AGENT -> onlineAgent();
            case DEVICE_REQUEST_RECEIVED -> deviceRequestReceived();
            case DISPLAY_OUTPUT -> displayOutput();
            case SEND_DEVICE_RESPONSE -> sendDeviceResponse();
            case PRINTER_OUT -> printerOut();
            case PRINTER_RECEIPT_OUT -> printerReceiptOut();
            case SERVICE_RESPONSE_RECEIVED -> serviceResponseReceived();
            case COMMUNICATE_SUCCESS -> communicateSuccess();
            case COMMUNICATE_FAILURE -> communicateFailure();
            case COMMUNICATE_ERROR_STATE -> communicateMPAErrorState();
            case INPUT_COMMAND -> inputCommand();
            case FINALIZING -> finalizing();
        }
    }

    /**
     * Last state: it makes no further move, so the nested chain of moveTo calls unwinds from here.
     */
    private void finalizing() {
        this.opiService.disconnect();
        this.opiService.removeDelegate(this);
    }

    /**
     * Posts only the overall result to the delegate on the main-loop scheduler; receipts were
     * handed over earlier in serviceResponseReceived.
     */
    private void communicateSuccess() {
        this.androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(success(serviceResponse.overallResult())));
    }

    private void communicateFailure() {
        this.androidMainLoopSchedulerInstance.execute(() -> {
            // The whole service response is wrapped, and the delegate gets it both as an
            // administration error and inside a PAYMENT_ADMINISTRATION_ERROR Error.
            final PaymentAdministrationResult response = failure(serviceResponse);
            delegate.onPaymentAdministrationError(response);
            delegate.onError(new Error(PAYMENT_ADMINISTRATION_ERROR, response));
        });
    }

    /**
     * Every shown path sets error before moving here. The error description is logged under the
     * same label a completed run uses, the delegate is told through both onError overloads, and
     * the connection is then closed.
     */
    private void communicateMPAErrorState() {
        final var protocol = terminal.terminalType().toString();
        // Splits the agent description at case changes and joins with spaces, so a description
        // such as "printLastReceipt" becomes "print Last Receipt".
        final var type = StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(agent.description()), ' ');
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
        moveTo(FINALIZING);
    }

    /**
     * Receipts and config data go to the delegate before the result is logged and the outcome is
     * reported; empty receipt lists are not sent.
     */
    private void serviceResponseReceived() {
        if (!merchantReceipt.isEmpty()) {
            final PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
            this.androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(receipt));
        }

        if (!customerReceipt.isEmpty()) {
            final PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
            this.androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(receipt));
        }

        // Config data is forwarded only when the response carries it.
        if (this.serviceResponse != null && this.serviceResponse.configData() != null) {
            this.androidMainLoopSchedulerInstance.execute(() -> delegate.configData(this.serviceResponse.configData()));
        }

        final var protocol = terminal.terminalType().toString();
        final var type = StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(agent.description()), ' ');
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(type)
                .protocol(protocol)
                .terminal_action_result(serviceResponse.overallResult().toString())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Any overall result other than SUCCESS is reported as a failure.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(COMMUNICATE_SUCCESS);
        } else {
            moveTo(COMMUNICATE_FAILURE);
        }
        // Runs once the outcome state returns, since neither outcome handler moves on by itself.
        moveTo(FINALIZING);
    }

    private void deviceRequestReceived() {
        // Input is checked first and takes precedence over the other flags. A request of any other
        // kind is declined with a failure device response.
        if (this.deviceRequest.isInput()) {
            moveTo(INPUT_COMMAND);
        } else if (this.deviceRequest.isDisplayOut()) {
            moveTo(DISPLAY_OUTPUT);
        } else if (this.deviceRequest.isPrinterOut()) {
            moveTo(PRINTER_OUT);
        } else if (this.deviceRequest.isPrinterReceiptOutput()) {
            moveTo(PRINTER_RECEIPT_OUT);
        } else {
            send(toXml(DeviceResponse.from(deviceRequest, null, true, workstationId)));
        }
    }

    /**
     * Builds the reply from the user's input, abort flag and command, which stay null and false
     * after a non-input request.
     */
    private void sendDeviceResponse() {
        final String deviceResponse = toXml(DeviceResponse.from(deviceRequest, input, abort, command, workstationId));
        // Cleared before sending because send blocks and, through moveTo, may build the next
        // device response; stale input from this prompt would otherwise go with it.
        input = null;
        command = null;
        this.send(deviceResponse);
    }

    /**
     * Opening request of the exchange, sent in single socket mode with the terminal, the caller's
     * command request and the agent.
     */
    private void onlineAgent() {
        final String serviceRequest = toXml(ServiceRequest.onlineAgent(workstationId, SINGLE, terminal, terminalCommandRequest, agent));
        this.send(serviceRequest);
    }

    private void printerOut() {
        final var textLines = this.deviceRequest.output().textLines();
        if (textLines != null && !textLines.isEmpty()) {
            // Lines are appended, not replaced, so several printer requests build one merchant
            // receipt.
            this.merchantReceipt.addAll(textLines);
        }
        moveTo(SEND_DEVICE_RESPONSE);
    }

    private void printerReceiptOut() {
        final var textLines = this.deviceRequest.output().textLines();
        if (textLines != null && !textLines.isEmpty()) {
            // Replaces any earlier customer lines with this request's list.
            this.customerReceipt = textLines;
        }
        moveTo(SEND_DEVICE_RESPONSE);
    }

    // responses handling on c0
    protected void send(final String message) {
        // A fresh latch per message lets received() release exactly the wait for this reply.
        latch = new CountDownLatch(1);
        this.opiService.sendToTerminal(message);
        try {
            // Blocks the calling thread until the reply arrives.
            latch.await();
        } catch (final InterruptedException e) {
            log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is reported as a lost connection.
            error = TERMINAL_CONNECTION_LOST;
            moveTo(COMMUNICATE_ERROR_STATE);
            return;
        }
        // A non-null error set during the wait, such as a timeout or lost connection, skips
        // parsing.
        if (this.error == null) {
            handleMessageReceived();
        } else {
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    private void handleMessageReceived() {
        // The reply is tried as a service response first, then as a device request; anything else
        // is an error.
        if (isServiceResponse(response)) {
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
        // The message is stored before the count-down so the thread waking in send() reads this
        // reply.
        this.response = message;
        this.latch.countDown();
    }

    private void inputCommand() {
        // Output is optional on input requests; without it there is no display text.
        final var displayText = this.deviceRequest.output() != null ? this.deviceRequest.output().textLines() : null;
        final var command = this.deviceRequest.input().command();

        // Resetting here keeps an abort or value from an earlier prompt out of this reply.
        abort = false;
        input = null;

        // The delegate is prompted only when both display text and command are non-empty.
        if (displayText != null && !displayText.isEmpty() && command != null && !command.isEmpty()) {
            // Inside the anonymous callback "this" means the callback, so the machine is reached
            // through this alias.
            final var machine = this;
            this.delegate.inputCommand(displayText, command, this.deviceRequest.input().length(), new InputCommandCallback() {
                @Override
                public void input(String value) {
                    // Input and command are set before moving so sendDeviceResponse sends them;
                    // abort stays false.
                    machine.input = value;
                    machine.command = command;
                    machine.moveTo(SEND_DEVICE_RESPONSE);
                }

                @Override
                public void abort() {
                    // On abort the input stays null and only the abort flag is sent.
                    machine.abort = true;
                    machine.moveTo(SEND_DEVICE_RESPONSE);
                }
            });
        }
    }

    // communication handling on c0
    @Override
    public void connectionFailed() {
        // Moves straight to the error state, unlike connectionLost and t2Timeout, which go through
        // releaseSenderOrMoveTo.
        error = FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A lost connection after a timeout keeps the recorded RESPONSE_TIMEOUT from being
        // overwritten.
        if (!RESPONSE_TIMEOUT.equals(error)) {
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
        // The service request is sent only once the connection is up.
        moveTo(REQUEST_ONLINE_AGENT);
    }

    /**
     * Constant order carries no meaning; the flow is set by the moveTo calls in each handler.
     */
    enum State {
        CONNECT_TO_TERMINAL,
        COMMUNICATE_ERROR_STATE,
        REQUEST_ONLINE_AGENT,
        INPUT_COMMAND,
        DEVICE_REQUEST_RECEIVED,
        DISPLAY_OUTPUT,
        PRINTER_OUT,
        PRINTER_RECEIPT_OUT,
        SERVICE_RESPONSE_RECEIVED,
        COMMUNICATE_SUCCESS,
        COMMUNICATE_FAILURE,
        SEND_DEVICE_RESPONSE,
        FINALIZING,
    }

    @Override
    protected void moveTo(final State state) {
        this.state = state;
        runState();
    }

}
