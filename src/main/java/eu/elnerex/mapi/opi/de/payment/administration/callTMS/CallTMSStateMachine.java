/*
 * Runs a single CallTMS administration request against an external terminal as a chain of states.
 * callTMS() registers this object with the OPI service and asks it to connect. The connected()
 * callback sends the request and blocks on a latch until received(), a timeout or a connection
 * loss releases it. The parsed response or the recorded error then selects the success, failure or
 * error state. Each of those posts delegate callbacks to the main loop and ends in FINALISING,
 * which disconnects and unregisters this object. moveTo() calls runState() directly, so every
 * transition runs on the thread that triggered it.
 */
package eu.elnerex.mapi.opi.de.payment.administration.callTMS;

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
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

public class CallTMSStateMachine
    extends PaymentAdministrationStateMachine<CallTMSStateMachine.State, TerminalDelegate, PaymentResult, Void>
    implements Channel0Client.Delegate {

    /**
     * Set by received() when the reply parses as a ServiceResponse. The handlers for the success
     * and failure states read it later, including inside callbacks that run on the main loop.
     */
    private ServiceResponse serviceResponse;
    /**
     * Value passed unchanged into ServiceRequest.callTMS when the request XML is built.
     */
    private String          callTMS;

    public CallTMSStateMachine(
                               final Serializer serializer,
                               final OpiService opiService,
                               final String callTMS,
                               final ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
        this.callTMS = callTMS;
    }

    // API
    public void callTMS(final TerminalDelegate delegate) {
        MPALogging.log("CallTMS started");
        // The delegate must be set and this object registered with the service before the first
        // transition, because connection callbacks can arrive once connecting starts.
        this.delegate = delegate;
        this.opiService.addDelegate(this);
        this.moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + this.state);
        // Unlisted states do nothing. FINALISING makes no further moveTo call, which ends the
        // chain.
        switch (this.state) {
            case CONNECT_TO_TERMINAL: {
                this.connectToTerminal();
                break;
            }
            case SEND_CALLTMS_MESSAGE: {
                this.callTMS();
                break;
            }
            case COMMUNICATE_SUCCESS_STATE: {
                this.communicateSuccessState();
                break;
            }
            case COMMUNICATE_ERROR_STATE: {
                this.communicateErrorState();
                break;
            }
            case COMMUNICATE_FAILURE_STATE: {
                this.communicateFailureState();
                break;
            }
            case FINALISING: {
                this.finalising();
                break;
            }
        }

    }

    // START State machine handling
    private void communicateFailureState() {
        androidMainLoopSchedulerInstance.execute(() -> {
            // Reached when the reply's overall result is anything other than SUCCESS, including
            // null. A null result is reported as ResultState.FAILURE.
            final var result = PaymentAdministrationResult.failure(this.serviceResponse.overallResult() != null
                ? this.serviceResponse.overallResult() : ResultState.FAILURE);
            this.delegate.onPaymentAdministrationError(result);
            this.delegate.onError(new Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, result));
        });

        // Runs right after posting, so disconnecting can start before the delegate callbacks have
        // run on the main loop.
        this.moveTo(State.FINALISING);
    }

    private void communicateErrorState() {
        ElkLogger.instance()
            .log(LogRequest.builder()
                .terminal_action_type("call tms")
                .protocol(this.terminal.terminalType().toString())
                .terminal_action_result(this.error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The delegate receives the error through both onError overloads: first the bare
        // MAPIError, then wrapped in an Error.
        androidMainLoopSchedulerInstance.execute(() -> {
            this.delegate.onError(this.error);
            this.delegate.onError(new Error(this.error));
        });
        this.moveTo(State.FINALISING);
    }

    private void finalising() {
        // Disconnects before removing the delegate, so this object stays registered for any
        // callback the disconnect triggers.
        this.opiService.disconnect();
        this.opiService.removeDelegate(this);
    }

    private void callTMS() {
        this.sendToTerminal(this.toXml(
            ServiceRequest.callTMS(this.workstationId, SocketMode.SINGLE, this.terminal, this.callTMS)));
    }

    private void communicateSuccessState() {
        androidMainLoopSchedulerInstance.execute(() -> {
            this.delegate.onPaymentAdministrationSuccess(
                PaymentAdministrationResult.success(this.serviceResponse));
        });
        this.moveTo(State.FINALISING);
    }

    // END State machine handling

    private void sendToTerminal(final String xml) {
        // A new latch is created for every send. The count of 1 means the first countdown releases
        // the wait.
        this.latch = new CountDownLatch(1);
        this.opiService.sendToTerminal(xml);
        // Blocks the calling thread until received(), a timeout or a connection loss counts the
        // latch down. Each records either a response or an error before releasing it.

        try {
            this.latch.await();
        } catch (final InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is reported as a lost connection and skips response handling.
            this.error = MAPIError.TERMINAL_CONNECTION_LOST;
            this.moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }
        // received() leaves error null only when the reply was a ServiceResponse. Any error
        // recorded while waiting routes to the error state instead.
        if (this.error == null) {
            this.handleMessageReceived();
        } else {
            this.moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    private void handleMessageReceived() {
        ElkLogger.instance()
            .log(LogRequest.builder()
                .terminal_action_type("call tms")
                .protocol(this.terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(this.serviceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Only an exact SUCCESS counts as success. SUCCESS.equals(null) is false, so a response
        // without an overall result goes to the failure state.
        if (ResultState.SUCCESS.equals(this.serviceResponse.overallResult())) {
            this.moveTo(State.COMMUNICATE_SUCCESS_STATE);
        } else {
            this.moveTo(State.COMMUNICATE_FAILURE_STATE);
        }
    }

    @Override
    protected void moveTo(final State state) {
        // Synchronous recursion: the next state's handler runs on this call stack before moveTo
        // returns.
        this.state = state;
        this.runState();
    }

    @Override
    public void received(String response) {
        // The raw text is kept whether or not it parses. A reply that is not a ServiceResponse
        // records an error and leaves serviceResponse as it was.
        this.response = response;
        if (isServiceResponse(response)) {
            this.serviceResponse = fromXml(response, ServiceResponse.class);
        } else {
            this.error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        // Moves straight to the error state without touching the latch.
        this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        this.moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // Once a T2 timeout has been recorded, a later connection loss keeps RESPONSE_TIMEOUT as
        // the error and triggers no second transition from here.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(this.error)) {
            this.error = MAPIError.TERMINAL_CONNECTION_LOST;
            releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        this.error = MAPIError.RESPONSE_TIMEOUT;
        releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // Sending from this callback means the latch wait in sendToTerminal blocks the thread that
        // delivered connected().
        this.moveTo(State.SEND_CALLTMS_MESSAGE);
    }

    /**
     * The declaration order is not the run order. The path is CONNECT_TO_TERMINAL,
     * SEND_CALLTMS_MESSAGE, one of the three COMMUNICATE states, then FINALISING.
     */
    public enum State {
        CONNECT_TO_TERMINAL,
        SEND_CALLTMS_MESSAGE,
        COMMUNICATE_SUCCESS_STATE,
        COMMUNICATE_FAILURE_STATE,
        FINALISING,
        COMMUNICATE_ERROR_STATE
    }

}
