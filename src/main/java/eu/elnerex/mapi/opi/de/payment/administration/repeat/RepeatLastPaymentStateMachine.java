/*
 * Drives one request that asks the payment terminal to repeat its last payment, and reports the
 * outcome to a TerminalDelegate. repeatLastPayment registers this machine with the OpiService and
 * starts at CONNECT_TO_TERMINAL. The connected() callback then moves to the request state, whose
 * send blocks on a CountDownLatch until received() parses the reply. Each moveTo sets the state
 * and runs it at once, so a whole run is a chain of nested calls on the thread that triggered it.
 * The success, failure and error branches all end in FINALISING, which disconnects and unregisters
 * the machine.
 */
package eu.elnerex.mapi.opi.de.payment.administration.repeat;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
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
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

public class RepeatLastPaymentStateMachine extends PaymentAdministrationStateMachine<RepeatLastPaymentStateMachine.State, TerminalDelegate, PaymentResult, Void> implements Channel0Client.Delegate {

    /**
     * Reply parsed by received() and read by the result branches. It stays null when the reply is
     * not a card service response; in that case error is set and the error branch runs instead.
     */
    private CardServiceResponse cardServiceResponse;

    /**
     * The order of a run is set by the moveTo calls, not by declaration order; FINALISING is
     * declared before COMMUNICATE_ERROR_STATE but always runs last.
     */
    public enum State {
        CONNECT_TO_TERMINAL,
        REQUEST_REPEAT_LAST_PAYMENT,
        COMMUNICATE_SUCCESS_STATE,
        COMMUNICATE_FAILURE_STATE,
        FINALISING,
        COMMUNICATE_ERROR_STATE
    }

    public RepeatLastPaymentStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    /**
     * Stores the delegate used by every later callback and registers for terminal events before
     * connecting, so connected() or connectionFailed() can advance the machine.
     */
    public void repeatLastPayment(TerminalDelegate delegate) {
        MPALogging.log("Repeat last payment started");
        this.delegate = delegate;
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
            case REQUEST_REPEAT_LAST_PAYMENT:
                requestRepeatLastPayment();
                break;
            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccessState();
                break;
            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case FINALISING:
                finalising();
                break;
        }
    }

    /**
     * The delegate calls are handed to androidMainLoopSchedulerInstance rather than made here, and
     * moveTo runs right after they are handed off.
     */
    private void communicateFailureState() {
        androidMainLoopSchedulerInstance.execute(() -> {
                    PaymentAdministrationResult result = PaymentAdministrationResult.failure(cardServiceResponse.overallResult());
                    delegate.onPaymentAdministrationError(result);
                    delegate.onError(new Error(MAPIError.REPEAT_LAST_PAYMENT_FAILED, result));
                }
        );
        moveTo(State.FINALISING);
    }

    /**
     * Logs the stored error as a completed terminal action, then reports it through the scheduler
     * and finalises. error must be non-null here, because description() is called on it.
     */
    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new Error(error));
        });
        moveTo(State.FINALISING);
    }

    /**
     * Closes the terminal connection and unregisters, so later terminal events no longer reach
     * this machine.
     */
    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    /**
     * Builds the repeat request for this workstation in single socket mode and sends it as XML;
     * the send blocks until a reply or a failure arrives.
     */
    private void requestRepeatLastPayment() {
        sendToTerminal(toXml(CardServiceRequest.repeatLastPayment(workstationId, SocketMode.SINGLE, terminal)));
    }

    /**
     * The original header's overall result picks the PaymentResult: SUCCESS gives
     * previousPaymentSuccess and any other value gives previousPaymentFailure. Both are wrapped as
     * a successful administration result, since the repeat itself worked.
     */
    private void communicateSuccessState() {
        PaymentResult paymentResult = ResultState.SUCCESS.equals(ResultState.from(cardServiceResponse.originalHeader().overallResult())) ? PaymentResult.previousPaymentSuccess(cardServiceResponse) : PaymentResult.previousPaymentFailure(cardServiceResponse);

        successCallback(PaymentAdministrationResult.success(paymentResult));
        moveTo(State.FINALISING);
    }

    /**
     * A fresh latch with a count of one is created before sending, so a reply that arrives right
     * after the send still counts it down. Once it opens, error decides the path: null means
     * received() parsed a card service response, and any value set in the meantime leads to the
     * error state.
     */
    private void sendToTerminal(String message) {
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
     * Logs the reply's overall result before branching: SUCCESS leads to the success state and any
     * other result leads to the failure state.
     */
    private void handleMessageReceived() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(cardServiceResponse.overallResult().toString())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        if (ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
            moveTo(State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(State.COMMUNICATE_FAILURE_STATE);
        }
    }

    @Override
    protected void moveTo(State newState) {
        // Runs the new state immediately, so each transition nests another call instead of
        // returning to a loop.
        state = newState;
        runState();
    }

    @Override
    public void received(String message) {
        // The raw text is kept in response even when it cannot be parsed.
        response = message;
        if (isCardServiceResponse(message)) {
            cardServiceResponse = fromXml(message, CardServiceResponse.class);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
        // Releases the waiting sendToTerminal in both cases; if an error was set, that error sends
        // it to the error state.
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
        // Connecting is what triggers the repeat request.
        moveTo(State.REQUEST_REPEAT_LAST_PAYMENT);
    }
}
