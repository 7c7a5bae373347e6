/*
 * Runs a terminal service-menu session as a state machine that runs each step in turn on the
 * calling thread. serviceMenu registers this machine as the OPI delegate and starts connecting,
 * and connected() then sends the service-menu request. sendToTerminal blocks on a latch until
 * received, t2Timeout or connectionLost releases it. A ServiceResponse reply ends the session as a
 * success or a failure, while a display-out DeviceRequest is handled and answered with a
 * DeviceResponse, after which the machine waits again. Every ending reports to the delegate
 * through the main-loop scheduler and then enters FINALISING, which disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.serviceMenu;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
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
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

public class ServiceMenuStateMachine
    extends PaymentAdministrationStateMachine<ServiceMenuStateMachine.State, TerminalDelegate, Void, Void>
    implements Channel0Client.Delegate {

  private CardServiceRequest request;
  /**
   * Set only in handleMessagereceived and read by the logging, success and failure steps, so those
   * steps must come after SERVICE_RESPONSE_RECEIVED.
   */
  private ServiceResponse serviceResponse;

  public ServiceMenuStateMachine(Serializer serializer, OpiService opiService,
      ExternalTerminal terminal) {
    super(serializer, opiService, terminal);
  }

  public void serviceMenu(TerminalDelegate delegate) {
    MPALogging.log("ServiceMenu started");
    this.delegate = delegate;
    // Fills the inherited sendDeviceResponse field with this machine's answer state before the
    // first moveTo starts the chain.
    this.sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
    // Registered before connecting, so the connection and message callbacks for this session reach
    // this machine.
    opiService.addDelegate(this);
    moveTo(State.CONNECT_TO_TERMINAL);
  }

  @Override
  protected void runState() {
    MPALogging.log("Handling state: " + state);
    // Each step calls moveTo for its successor itself, so a whole chain runs nested on the calling
    // thread until a step blocks in sendToTerminal or FINALISING returns without a successor.
    switch (state) {
      case CONNECT_TO_TERMINAL:
        connectToTerminal();
        break;
      case START_SERVICE_MENU:
        startServiceMenu();
        break;
      case SERVICE_RESPONSE_RECEIVED:
        serviceResponseReceived();
        break;
      case SEND_DEVICE_RESPONSE:
        sendDeviceResponse();
        break;
      case DEVICE_REQUEST_RECEIVED:
        deviceRequestReceived();
        break;
      case DISPLAY_OUT:
        displayOutput();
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
   * No moveTo follows here, so the nested chain of steps unwinds after this machine disconnects
   * and removes itself as delegate.
   */
  private void finalising() {
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void communicateErrorState() {
    ElkLogger.instance().log(LogRequest.builder().terminal_action_type("service menu")
        .protocol(terminal.terminalType().toString()).terminal_action_result(error.description())
        .terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());
    // The callbacks are handed to the main-loop scheduler, and FINALISING is entered right after
    // on the current thread without waiting for them to run.
    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onError(error);
      delegate.onError(new Error(error));
    });
    moveTo(State.FINALISING);
  }

  private void communicateFailureState() {
    androidMainLoopSchedulerInstance.execute(() -> {
      // Unlike the success path, which passes only the overall result, the failure result wraps
      // the whole serviceResponse.
      var result = PaymentAdministrationResult.failure(serviceResponse);
      delegate.onPaymentAdministrationError(result);
      delegate.onError(new Error(MAPIError.OPENING_SERVICE_MENU_FAILED, result));
    });
    moveTo(State.FINALISING);
  }

  private void sendDeviceResponse() {
    // Answers the last parsed DeviceRequest and then waits for the next terminal message, like any
    // other send.
    sendToTerminal(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
  }

  private void startServiceMenu() {
    sendToTerminal(toXml(ServiceRequest.serviceMenu(workstationId, SocketMode.SINGLE, terminal)));
  }

  protected void sendToTerminal(String xml) {
    // A fresh single-count latch is created before the XML goes out, so a quick reply counts down
    // this latch rather than one left from an earlier send.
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

    // A null error means received released the latch and response holds a message, because a
    // timeout or a lost connection records an error before releasing.
    if (error == null) {
      handleMessagereceived();
    } else {
      moveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }

  private void handleMessagereceived() {
    // Example: a display-out DeviceRequest leads to DEVICE_REQUEST_RECEIVED and then DISPLAY_OUT,
    // while a message of neither kind ends the session with
    // RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(response, ServiceResponse.class);
      moveTo(State.SERVICE_RESPONSE_RECEIVED);
    } else if (isDeviceRequest(response)) {
      deviceRequest = fromXml(response, DeviceRequest.class);
      moveTo(State.DEVICE_REQUEST_RECEIVED);
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
      moveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }

  private void deviceRequestReceived() {
    // Display-out is the only kind of device request handled; any other kind is treated as an
    // unknown message.
    if (deviceRequest.isDisplayOut()) {
      moveTo(State.DISPLAY_OUT);
    } else {
      stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
    }
  }

  private void stopMachineWithError(MAPIError error) {
    this.error = error;
    moveTo(State.COMMUNICATE_ERROR_STATE);
  }

  private void serviceResponseReceived() {
    ElkLogger.instance()
        .log(LogRequest.builder().terminal_action_type("service menu")
            .protocol(terminal.terminalType().toString())
            .terminal_action_result(serviceResponse.overallResult().toString())
            .terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());
    // SUCCESS is the only overall result that counts as success; every other result goes to the
    // failure step.
    if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
      moveTo(State.COMMUNICATE_SUCCESS_STATE);
    } else {
      moveTo(State.COMMUNICATE_FAILURE_STATE);
    }
  }

  private void communicateSuccessState() {
    successCallback(PaymentAdministrationResult.success(serviceResponse.overallResult()));
    moveTo(State.FINALISING);
  }

  @Override
  public void received(String xml) {
    // Only stores the raw XML; the sender parses it after the latch releases.
    this.response = xml;
    latchCountdown();
  }

  @Override
  public void connectionFailed() {
    this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    // An error already recorded as RESPONSE_TIMEOUT is kept, so a connection drop after a timeout
    // neither overwrites it nor reports a second error.
    if (!MAPIError.RESPONSE_TIMEOUT.equals(this.error)) {
      this.error = MAPIError.TERMINAL_CONNECTION_LOST;
      releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }

  /**
   * RESPONSE_TIMEOUT is set before the waiting sender is released so a later connectionLost sees it
   * and stays silent.
   */
  @Override
  public void t2Timeout() {
    this.error = MAPIError.RESPONSE_TIMEOUT;
    releaseSenderOrMoveTo(State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connected() {
    moveTo(State.START_SERVICE_MENU);
  }

  @Override
  protected void moveTo(State state) {
    // Runs the new state at once instead of queueing it, which is why transitions nest on the call
    // stack.
    this.state = state;
    runState();
  }

  enum State {
    CONNECT_TO_TERMINAL, START_SERVICE_MENU, SEND_DEVICE_RESPONSE, COMMUNICATE_ERROR_STATE, SERVICE_RESPONSE_RECEIVED, DEVICE_REQUEST_RECEIVED, FINALISING, COMMUNICATE_FAILURE_STATE, DISPLAY_OUT, COMMUNICATE_SUCCESS_STATE

  }

}
