/*
 * Sends one abort request to the payment terminal over the OPI service and reports the outcome to
 * a TerminalDelegate. abort() stores the delegate and enters START_ABORT, which sends the request
 * and blocks the calling thread for up to T2_TIMEOUT_IN_SECONDS until received() hands over a
 * response with the same request id. FINALIZING_ABORT then picks one of three reporting states,
 * and the connection callbacks can jump straight to the error state by setting error. Each
 * transition goes through moveTo(), which runs the new state at once on the current thread, so a
 * chain of states nests on one call stack.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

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
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbortStateMachine extends OpiOutputStateMachine<AbortStateMachine.State, TerminalDelegate>
 implements Channel0Client.Delegate {

    /**
     * Upper bound, in seconds, on how long START_ABORT blocks for the terminal's answer to the
     * abort request.
     */
    protected static final long T2_TIMEOUT_IN_SECONDS = 5;

    private CountDownLatch latch;
    /**
     * Makes sure COMMUNICATE_ERROR_STATE notifies the delegate once per abort, even when it is
     * entered from both a callback and FINALIZING_ABORT; START_ABORT resets it.
     */
    private final AtomicBoolean errorReported = new AtomicBoolean(false);
    private State state;

    private MAPIError error;

    private CardServiceRequest request;
    private CardServiceResponse response;

    /**
     * Registering with the OPI service is what routes received(), connectionLost() and the other
     * callbacks to this instance, so it must happen before abort() sends anything.
     */
    public AbortStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal externalTerminal) {
        super(serializer, opiService, externalTerminal);
        opiService.addDelegate(this);
    }

    public void abort(TerminalDelegate terminalDelegate) {
        MPALogging.log("Aborting");
        this.delegate = terminalDelegate;
        moveTo(State.START_ABORT);
    }

    @Override
    protected void runState() {
        switch (state) {
            case START_ABORT: {
                // A fresh latch and a cleared report flag for each abort, so a count or report
                // left from an earlier run cannot affect this one.
                latch = new CountDownLatch(1);
                errorReported.set(false);
                request = CardServiceRequest.abort(workstationId, SocketMode.SINGLE, terminal);
                if (opiService.isConnected()) {
                    opiService.sendToTerminal(toXml(request));
                    try {
                        // Blocks until received() counts the latch down for a matching response;
                        // await returns false only when the five seconds pass first.
                        if(!latch.await(T2_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS))  {
                            MPALogging.log("T2 timeout while waiting for terminal response");
                            opiService.t2Timeout();
                        }
                    } catch (InterruptedException e) {
                        error = MAPIError.TERMINAL_CONNECTION_LOST;
                    }
                } else {
                    error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
                }
                // FINALIZING_ABORT is entered on every path through START_ABORT: after a response,
                // a timeout, an interrupt or no connection.
                State nextState = State.FINALIZING_ABORT;
                moveTo(nextState);
            }
            break;
            case FINALIZING_ABORT: {
                State nextState;
                if (error != null) {
                    nextState = State.COMMUNICATE_ERROR_STATE;
                } else {
                    ElkLogger.instance().log(LogRequest.builder()
                            .terminal_action_type("abort on same connection")
                            .protocol(terminal.terminalType().toString())
                            .terminal_action_result(response.overallResult().toString())
                            .terminal_action_status(LogStatus.COMPLETED)
                            .type(LogType.TERMINAL_ACTION)
                            .build());
                    // SUCCESS and ABORTED both count as a successful abort; for example a response
                    // whose overall result is any other value leads to
                    // COMMUNICATE_ABORT_ERROR_STATE.
                    nextState = ResultState.SUCCESS.equals(response.overallResult()) ||
                            ResultState.ABORTED.equals(response.overallResult()) ?
                            State.COMMUNICATE_ABORT_SUCCESS_STATE :
                            State.COMMUNICATE_ABORT_ERROR_STATE;
                }
                moveTo(nextState);
                // moveTo() above has already run the chosen reporting state synchronously, so the
                // delegate is unregistered only after the result has been handed on.
                opiService.removeDelegate(this);
            }
            break;
            case COMMUNICATE_ERROR_STATE: {
                // The first entry since START_ABORT flips the flag and reports; a later entry
                // finds it already set and leaves without logging or notifying.
                if (!errorReported.compareAndSet(false, true)) {
                    break;
                }
                ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("abort on same connection")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result(error.description())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());
                // The delegate is told twice: once with the bare MAPIError and once with it
                // wrapped in an Error result.
                androidMainLoopSchedulerInstance.execute(() -> {
                    delegate.onError(error);
                    delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
                });
            }
            break;
            case COMMUNICATE_ABORT_ERROR_STATE: {
                androidMainLoopSchedulerInstance.execute(() -> {
                    // The failure carries the terminal's overall result, and the same object is
                    // passed both to the administration-error callback and inside the ABORT_ERROR
                    // Error.
                    PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult
                            .failure(response.overallResult());
                    delegate.onPaymentAdministrationError(paymentAdministrationResult);
                    delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.ABORT_ERROR,
                            paymentAdministrationResult));
                });
            }
            break;
            case COMMUNICATE_ABORT_SUCCESS_STATE: {
                androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult
                        .success(response.overallResult())));
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void received(String message) {
        CardServiceResponse cardServiceResponse = fromXml(message, CardServiceResponse.class);
        // Only a card service response carrying this abort's request id is kept and releases the
        // wait; messages for other requests, or ones fromXml does not turn into a response, are
        // dropped.
        if (cardServiceResponse != null && request.requestId().equals(cardServiceResponse.requestId())){
            response = cardServiceResponse;
            latch.countDown();
        }
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // Once a response timeout has been recorded, a later dropped connection does not overwrite
        // it, so the timeout is what gets reported.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
    }

    @Override
    protected void moveTo(AbortStateMachine.State state) {
        // The state is set before runState() so the switch sees the new value; nothing is queued,
        // the state runs inside this call.
        this.state = state;
        runState();
    }

    public enum State {
        START_ABORT, FINALIZING_ABORT, COMMUNICATE_ABORT_ERROR_STATE, COMMUNICATE_ABORT_SUCCESS_STATE, COMMUNICATE_ERROR_STATE
    }

}
