/*
 * Asks the terminal, over an OPI connection, to run its OAM server applications service and
 * reports the result to a delegate. oamServerApplications registers the machine and connects, and
 * connected sends the service request. The sending thread then blocks on a latch until received
 * parses the reply and counts the latch down. Only one service response is expected; any other
 * message sets an error. The outcome is logged and passed to the success or failure callbacks,
 * then the machine disconnects and unregisters, with each state run at once by moveTo as a nested
 * call.
 */
package eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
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

public class OAMServerApplicationsStateMachine extends PaymentAdministrationStateMachine<OAMServerApplicationsStateMachine.State, TerminalDelegate, PaymentResult, Void> implements Channel0Client.Delegate {
  /**
   * Parsed in received before the latch is released; the logging and success or failure steps read
   * it, and it has been parsed whenever error is still null.
   */
  private ServiceResponse serviceResponse;

  public enum State {
    CONNECT_TO_TERMINAL,
    OAM_SERVER_APPLICATIONS,
    COMMUNICATE_SUCCESS_STATE,
    COMMUNICATE_FAILURE_STATE,
    FINALISING,
    COMMUNICATE_ERROR_STATE
  }

  public OAMServerApplicationsStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal externalTerminal) {
    super(serializer, opiService, externalTerminal);
  }

  /**
   * The delegate is set and the machine registered before connecting, so the connection and
   * message callbacks have a target.
   */
  public void oamServerApplications(TerminalDelegate delegate) {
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
      case OAM_SERVER_APPLICATIONS:
        oamServerApplications();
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
      // The failure result carries only the overall result; both the administration error and a
      // generic error are posted before finalising.
      var result = PaymentAdministrationResult.failure(serviceResponse.overallResult());
      delegate.onPaymentAdministrationError(result);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, result));
    });
    moveTo(State.FINALISING);
  }

  private void communicateErrorState() {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("oam server applications")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(error.description())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());

    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onError(error);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
    });
    // Every error path here ends in FINALISING, which closes the connection and unregisters.
    moveTo(State.FINALISING);
  }

  private void finalising() {
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void oamServerApplications() {
    // Blocks inside sendToTerminal until the single reply arrives, then continues to the outcome
    // states from within this call.
    sendToTerminal(toXml(ServiceRequest.oamServerApplications(workstationId, SocketMode.SINGLE, terminal)));
  }

  private void communicateSuccessState() {
    successCallback(PaymentAdministrationResult.success(serviceResponse));
    moveTo(State.FINALISING);
  }

  private void sendToTerminal(String message) {
    latch = new CountDownLatch(1);
    opiService.sendToTerminal(message);
    try {
      latch.await();
    } catch (InterruptedException e) {
      MPALogging.log("Unable to await on CountDownLatch " + e.toString());
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      // Restores the interrupt flag; error is now set, so the check below still routes to the
      // error state.
      Thread.currentThread().interrupt();
    }

    // error covers an unknown reply, an interrupt or a timeout; only with none of these is
    // serviceResponse known to be set.
    if (error == null) {
      handleMessageReceived();
    } else {
      moveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }

  private void handleMessageReceived() {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("oam server applications")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(serviceResponse.overallResult().toString())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());

    // Any result other than SUCCESS goes to the failure state.
    if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
      moveTo(State.COMMUNICATE_SUCCESS_STATE);
    } else {
      moveTo(State.COMMUNICATE_FAILURE_STATE);
    }
  }

  @Override
  protected void moveTo(State state) {
    // Runs the state at once on the calling thread.
    this.state = state;
    runState();
  }

  @Override
  public void received(String message) {
    this.response = message;
    // Parsing here, before the sending thread wakes, means an unexpected message is already
    // flagged as an error when sendToTerminal checks it.
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(response, ServiceResponse.class);
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
    }
    latchCountdown();
  }

  @Override
  public void connectionFailed() {
    error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    // Keeps a prior RESPONSE_TIMEOUT as the reported error rather than replacing it with a lost
    // connection.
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
    moveTo(State.OAM_SERVER_APPLICATIONS);
  }
}
