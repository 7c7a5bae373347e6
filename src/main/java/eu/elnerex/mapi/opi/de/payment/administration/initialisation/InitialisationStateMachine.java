/*
 * Runs a terminal initialisation over an OPI connection as a state machine. Its moveTo sets the
 * state and runs it at once, so each transition is a nested synchronous call. After connecting, it
 * sends an initialisation service request and blocks in send until received stores the terminal's
 * reply and the latch is counted down. That reply is either the final service response or a device
 * request. Display, printer and receipt output requests are answered, which again blocks for the
 * next message. The final response prints any collected receipts and reports success or failure to
 * the delegate on the main loop, then the machine disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.initialisation;

import eu.elnerex.mapi.core.MAPIError;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class InitialisationStateMachine extends PaymentAdministrationStateMachine<InitialisationStateMachine.State, TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

  /**
   * Set from the terminal's final reply in handleMessageReceived; the communicate steps read it
   * when their posted callbacks run.
   */
  private ServiceResponse serviceResponse;
  /**
   * Grows across every printer output request, so two requests of 3 and 2 lines yield one 5-line
   * merchant receipt.
   */
  private List<String> merchantReceipt = new ArrayList<>();
  /**
   * Replaced, not appended, by each receipt output request that carries lines, so only the last
   * such request's lines are printed.
   */
  private List<String> customerReceipt = new ArrayList<>();
  enum State {
    CONNECT_TO_TERMINAL,
    COMMUNICATE_ERROR_STATE,
    REQUEST_INITIALISATION,
    DEVICE_REQUEST_RECEIVED,
    DISPLAY_OUTPUT,
    PRINTER_OUT,
    PRINTER_RECEIPT_OUT,
    SERVICE_RESPONSE_RECEIVED,
    COMMUNICATE_SUCCESS,
    COMMUNICATE_FAILURE,
    SEND_DEVICE_RESPONSE,
    FINALIZING
  }

  public InitialisationStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal externalTerminal) {
    super(serializer, opiService, externalTerminal);
    // The base class is generic over the state enum and cannot name this machine's constants
    // itself, so the state used to answer device requests is stored in its field here.
    sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
  }

  /**
   * The delegate is set and this machine registered with opiService before connecting, because
   * connection and message callbacks arrive through that registration and report to the delegate.
   */
  public void initialize(TerminalDelegate delegate) {
    MPALogging.log("Initialisation started");
    this.delegate = delegate;
    opiService.addDelegate(this);
    moveTo(State.CONNECT_TO_TERMINAL);
  }

  @Override
  protected void runState() {
    switch (state) {
      case CONNECT_TO_TERMINAL:
        connectToTerminal();
        break;
      case REQUEST_INITIALISATION:
        requestInitialisation();
        break;
      case DEVICE_REQUEST_RECEIVED:
        deviceRequestReceived();
        break;
      case DISPLAY_OUTPUT:
        displayOutput();
        break;
      case SEND_DEVICE_RESPONSE:
        sendDeviceResponse();
        break;
      case PRINTER_OUT:
        printerOut();
        break;
      case PRINTER_RECEIPT_OUT:
        printerReceiptOut();
        break;
      case SERVICE_RESPONSE_RECEIVED:
        serviceResponseReceived();
        break;
      case COMMUNICATE_SUCCESS:
        communicateSuccess();
        break;
      case COMMUNICATE_FAILURE:
        communicateFailure();
        break;
      case COMMUNICATE_ERROR_STATE:
        communicateMPAErrorState();
        break;
      case FINALIZING:
        finalizing();
        break;
    }
  }

  /**
   * Ends the flow after both outcomes; it moves nowhere else, which ends the chain of nested
   * moveTo calls.
   */
  private void finalizing() {
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  private void communicateSuccess() {
    androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse.overallResult())));
  }

  private void communicateFailure() {
    // Reports the failed response twice: as an administration error and as a generic
    // initialisation error carrying the same result.
    androidMainLoopSchedulerInstance.execute(() -> {
      var result = PaymentAdministrationResult.failure(serviceResponse);
      delegate.onPaymentAdministrationError(result);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.INITIALISATION_ERROR, result));
    });
  }

  /**
   * Logs the error's description and posts it to the delegate through both onError overloads, then
   * finalises so the connection is closed after an error.
   */
  private void communicateMPAErrorState() {
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("initialisation")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(error.description())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());

    androidMainLoopSchedulerInstance.execute(() -> {
      delegate.onError(error);
      delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
    });
    moveTo(State.FINALIZING);
  }

  private void serviceResponseReceived() {
    // Receipts are handed over only when output requests supplied lines; an empty list means there
    // is nothing to print.
    if (!merchantReceipt.isEmpty()) {
      var receipt = PaymentReceipt.builder()
        .plainTextLines(merchantReceipt)
        .build();
      androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(receipt));
    }
    if (!customerReceipt.isEmpty()) {
      var receipt = PaymentReceipt.builder()
        .plainTextLines(customerReceipt)
        .build();
      androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(receipt));
    }
    ElkLogger.instance().log(LogRequest.builder()
      .terminal_action_type("initialisation")
      .protocol(terminal.terminalType().toString())
      .terminal_action_result(serviceResponse.overallResult().toString())
      .terminal_action_status(LogStatus.COMPLETED)
      .type(LogType.TERMINAL_ACTION)
      .build());

    // Any overall result other than SUCCESS counts as failure. The communicate step returns
    // without moving, so the FINALIZING move below runs after either branch.
    if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
      moveTo(State.COMMUNICATE_SUCCESS);
    } else {
      moveTo(State.COMMUNICATE_FAILURE);
    }
    moveTo(State.FINALIZING);
  }

  /**
   * A request that is not display, printer or receipt output is declined with a failure reply.
   */
  private void deviceRequestReceived() {
    if (deviceRequest.isDisplayOut()) {
      moveTo(State.DISPLAY_OUTPUT);
    } else if (deviceRequest.isPrinterOut()) {
      moveTo(State.PRINTER_OUT);
    } else if (deviceRequest.isPrinterReceiptOutput()) {
      moveTo(State.PRINTER_RECEIPT_OUT);
    } else {
      send(toXml(DeviceResponse.from(deviceRequest, null, true, workstationId)));
    }
  }

  /**
   * Acknowledges a handled display or printer request and, through send, waits for the terminal's
   * next message, so the exchange continues until the service response arrives.
   */
  private void sendDeviceResponse() {
    send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
  }

  private void requestInitialisation() {
    // Sends the initialisation request; the first reply may be a device request rather than the
    // final response, which handleMessageReceived tells apart.
    send(toXml(ServiceRequest.initialisation(workstationId, SocketMode.SINGLE, terminal)));
  }

  private void printerOut() {
    // Null or empty line lists are skipped, but the request is still acknowledged through
    // SEND_DEVICE_RESPONSE.
    var list = deviceRequest.output().textLines();
    if (list != null && !list.isEmpty()) {
      merchantReceipt.addAll(list);
    }
    moveTo(State.SEND_DEVICE_RESPONSE);
  }

  private void printerReceiptOut() {
    var list = deviceRequest.output().textLines();
    if (list != null && !list.isEmpty()) {
      customerReceipt = list;
    }
    moveTo(State.SEND_DEVICE_RESPONSE);
  }

  protected void send(String message) {
    // A fresh latch per message; this thread stays blocked until it is counted down, which
    // received does when a reply arrives.
    latch = new CountDownLatch(1);
    opiService.sendToTerminal(message);
    try {
      latch.await();
    } catch (InterruptedException e) {
      MPALogging.log("Unable to await on CountDownLatch " + e.toString());
      // An interrupt is treated as a lost connection and ends the exchange through the error
      // state.
      error = MAPIError.TERMINAL_CONNECTION_LOST;
      moveTo(State.COMMUNICATE_ERROR_STATE);
      return;
    }

    // error may have been set while blocked, for example by t2Timeout, so it is checked before the
    // reply is parsed.
    if (error == null) {
      handleMessageReceived();
    } else {
      moveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }

  private void handleMessageReceived() {
    // Only these two message kinds continue the exchange; anything else ends it with an
    // unknown-message error.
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

  @Override
  public void received(String message) {
    // Only stores the raw reply; parsing happens on the sending thread after it wakes.
    this.response = message;
    latchCountdown();
  }

  @Override
  public void connectionFailed() {
    error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    // A loss that follows a response timeout keeps RESPONSE_TIMEOUT as the reported error instead
    // of overwriting it.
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
    moveTo(State.REQUEST_INITIALISATION);
  }


  @Override
  protected void moveTo(State state) {
    // Runs the new state at once on the calling thread, so the whole exchange from connected
    // onward is one nested call chain.
    this.state = state;
    runState();
  }
}
