/*
 * Sends a startup service request to the terminal and turns the reply into a
 * payment-administration result, using a state machine that runs each step in turn on the calling
 * thread. startup registers this machine as the OPI delegate and connects, and connected() then
 * triggers the request. send blocks on a latch until received, t2Timeout or connectionLost
 * releases it. received parses the reply itself, so a ServiceResponse is the only reply accepted
 * and any other message sets an error before the sender wakes. The success, failure and error
 * steps report through the main-loop scheduler and then end in FINALISING, which disconnects and
 * unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.startup;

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

public class StartUpStateMachine
    extends PaymentAdministrationStateMachine<StartUpStateMachine.State, TerminalDelegate, PaymentResult, Void>
    implements Channel0Client.Delegate {

  /**
   * Set only from a ServiceResponse reply in received, and read by the logging, success and
   * failure steps.
   */
  private ServiceResponse serviceResponse;

  public StartUpStateMachine(Serializer serializer, OpiService opiService,
      ExternalTerminal terminal) {
    super(serializer, opiService, terminal);
  }

  public void startup(TerminalDelegate delegate) {
    MPALogging.log("Repeat last payment started");
    this.delegate = delegate;
    // Registered before connecting, so the connection callbacks reach this machine.
    opiService.addDelegate(this);
    moveTo(State.CONNECT_TO_TERMINAL);
  }

  @Override
  protected void runState() {
    MPALogging.log("Handling state: " + state);
    // Each step calls moveTo for its successor itself, so the chain runs nested on the calling
    // thread; FINALISING has no successor.
    switch (state) {
      case CONNECT_TO_TERMINAL:
        connectToTerminal();
        break;
      case SEND_STARTUP_MESSAGE:
        startup();
        break;
      case COMMUNICATE_SUCCESS_STATE:
        communicateSuccessState();
        break;
      case COMMUNICATE_ERROR_STATE:
        communicateErrorState();
        break;
      case COMMUNICATE_FAILURE_STATE:
        communicateFailureState();
        break;
      case FINALISING:
        finalising();
        break;
    }
  }

  private void communicateFailureState() {
    androidMainLoopSchedulerInstance.execute(() -> {
      // Only the overall result of the reply is wrapped here, and onError reports it under
      // FAILED_TO_CONNECT_TO_TERMINAL.
      var result = PaymentAdministrationResult.failure(serviceResponse.overallResult());
      delegate.onPaymentAdministrationError(result);
      delegate.onError(new Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, result));
    });
    moveTo(State.FINALISING);
  }

  private void communicateErrorState() {
    ElkLogger.instance().log(LogRequest.builder().terminal_action_type("startup")
        .protocol(terminal.terminalType().toString()).terminal_action_result(error.description())
        .terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());
    // The callbacks go to the main-loop scheduler, while FINALISING runs right away on this thread
    // without waiting for them.
    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onError(error);
      delegate.onError(new Error(error));
    });
    moveTo(State.FINALISING);
  }

  private void finalising() {
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void startup() {
    send(toXml(ServiceRequest.startup(workstationId, SocketMode.SINGLE, terminal)));
  }

  private void communicateSuccessState() {
    successCallback(PaymentAdministrationResult
        .success(ResultState.SUCCESS.equals(ResultState.from(serviceResponse.overallResult().name()))
            ? PaymentResult.previousPaymentSuccess(serviceResponse)
            : PaymentResult.previousPaymentFailure(serviceResponse)));
    moveTo(State.FINALISING);
  }

  private void send(String xml) {
    // A fresh latch is created before sending, so a fast reply counts down this latch and not a
    // stale one.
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

    // A null error means received parsed a ServiceResponse, because an unknown message, a timeout
    // or a lost connection sets error before the latch is released.
    if (error == null) {
      handleMessageReceived();
    } else {
      moveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }

  private void handleMessageReceived() {
    ElkLogger.instance()
        .log(LogRequest.builder().terminal_action_type("startup")
            .protocol(terminal.terminalType().toString())
            .terminal_action_result(serviceResponse.overallResult().toString())
            .terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());
    // SUCCESS is the only overall result that goes to the success step; any other result goes to
    // the failure step.
    if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
      moveTo(State.COMMUNICATE_SUCCESS_STATE);
    } else {
      moveTo(State.COMMUNICATE_FAILURE_STATE);
    }
  }

  @Override
  protected void moveTo(State state) {
    // Runs the new state at once instead of queueing it, which is why transitions nest on the call
    // stack.
    this.state = state;
    runState();
  }

  @Override
  public void received(String xml) {
    this.response = xml;
    // Parsing happens on the callback thread before the count-down, so the woken sender finds
    // either serviceResponse or error already set.
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(response, ServiceResponse.class);
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
    }
    latchCountdown();
  }

  @Override
  public void connectionFailed() {
    this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    // A recorded RESPONSE_TIMEOUT is kept, so a later connection drop does not replace it or
    // report a second error.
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
    moveTo(State.SEND_STARTUP_MESSAGE);
  }

  public enum State {
    CONNECT_TO_TERMINAL, SEND_STARTUP_MESSAGE,

    COMMUNICATE_SUCCESS_STATE, COMMUNICATE_FAILURE_STATE, FINALISING, COMMUNICATE_ERROR_STATE
  }
}
