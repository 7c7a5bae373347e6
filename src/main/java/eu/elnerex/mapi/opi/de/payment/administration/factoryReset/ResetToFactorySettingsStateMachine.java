/*
 * Runs one reset-to-factory-settings exchange with a terminal over the OPI service and reports the
 * outcome to a TerminalDelegate. factoryReset registers the machine for opiService callbacks and
 * connects. The connected callback sends the request, and sendToTerminal then blocks on a latch
 * until received stores the reply. A service response ends in the success or failure state. A
 * device request is either shown or asked of the user through the delegate, and then answered with
 * a device response. Connection callbacks and bad messages set error and lead to the error state.
 * The success, failure and error states each end in FINALISING, which disconnects, unregisters and
 * releases any waiting sender.
 */
package eu.elnerex.mapi.opi.de.payment.administration.factoryReset;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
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

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ResetToFactorySettingsStateMachine extends PaymentAdministrationStateMachine<ResetToFactorySettingsStateMachine.State,
                TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

   /**
    * The user's input, the command it answers and the abort flag are set by the input callback and
    * read once by sendDeviceResponse.
    */
   private String input;
   private String command;
   private boolean abort;
   private CardServiceRequest request;
   private ServiceResponse serviceResponse;

   public ResetToFactorySettingsStateMachine(Serializer serializer, OpiService opiService,
                                             ExternalTerminal terminal) {
      super(serializer, opiService, terminal);
   }

   /**
    * The delegate is stored first because every reporting step uses it. Registering with
    * opiService before connecting lets the connected, received and failure callbacks reach this
    * machine.
    */
   public void factoryReset(TerminalDelegate delegate) {
      MPALogging.log("FactoryReset started");
      this.delegate = delegate;
      sendDeviceResponse = State.SEND_DEVICE_RESPONSE;
      opiService.addDelegate(this);
      moveTo(State.CONNECT_TO_TERMINAL);
   }

   @Override
   protected void runState() {
      // Each handler either calls moveTo again or blocks in sendToTerminal, so one call here can
      // run several states in turn on the same stack.
      MPALogging.log("Handling state: " + state);
      switch (state) {
         case CONNECT_TO_TERMINAL:
            connectToTerminal();
            break;
         case REQUEST_FACTORY_RESET:
            requestResetToFactorySettings();
            break;
         case SERVICE_RESPONSE_RECEIVED:
            serviceResponseReceived();
            break;
         case COMMUNICATE_SUCCESS_STATE:
            communicateSuccessState();
            break;
         case SEND_DEVICE_RESPONSE:
            sendDeviceResponse();
            break;
         case DISPLAY_OUT:
            displayOutput();
            break;
         case COMMUNICATE_FAILURE_STATE:
            communicateFailureState();
            break;
         case COMMUNICATE_ERROR_STATE:
            communicateErrorState();
            break;
         case DEVICE_REQUEST_RECEIVED:
            deviceRequestReceived();
            break;
         case INPUT_COMMAND:
            inputCommand();
            break;
         case FINALISING:
            finalising();
            break;
      }
   }

   private void finalising() {
      opiService.disconnect();
      opiService.removeDelegate(this);
      // A timeout or connection loss runs the error path on the callback thread. This countdown
      // wakes a sender still blocked in sendToTerminal, and the FINALISING guard there then stops
      // it.
      if (latch != null) {
         latch.countDown();
      }
   }

   private void communicateErrorState() {
      ElkLogger.instance().log(LogRequest.builder()
                         .terminal_action_type("factory reset")
                         .protocol(terminal.terminalType().toString())
                         .terminal_action_result(error.description())
                         .terminal_action_status(LogStatus.COMPLETED)
                         .type(LogType.TERMINAL_ACTION)
                         .build());

      // Both delegate calls go to the main-loop scheduler, so this thread goes straight on to
      // FINALISING. The delegate hears the raw MAPIError and then the wrapped Error.
      androidMainLoopSchedulerInstance.execute(() -> {
         delegate.onError(error);
         delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
      });

      moveTo(State.FINALISING);
   }

   /**
    * A non-SUCCESS terminal answer is reported as REQUEST_TERMINAL_STATUS_FAILED carrying the
    * failure result.
    */
   private void communicateFailureState() {
      androidMainLoopSchedulerInstance.execute(() -> {
         PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse);
         delegate.onPaymentAdministrationError(result);
         delegate
                 .onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.REQUEST_TERMINAL_STATUS_FAILED,
                                                                            result));
      });
      moveTo(State.FINALISING);
   }

   private void sendDeviceResponse() {
      // The response is built first and the fields are cleared afterwards. This way a later device
      // response cannot carry this answer's input, command or abort.
      DeviceResponse deviceResponse = DeviceResponse.from(deviceRequest, input, abort, command, workstationId);
      input = null;
      command = null;
      abort = false;
      sendToTerminal(toXml(deviceResponse));
   }

   private void requestResetToFactorySettings() {
      sendToTerminal(toXml(ServiceRequest.resetToFactorySettings(workstationId, SocketMode.SINGLE)));
   }

   /**
    * A new latch with count 1 is made for each message, so an earlier countdown cannot release
    * this wait.
    */
   protected void sendToTerminal(String request) {
      latch = new CountDownLatch(1);
      opiService.sendToTerminal(request);
      try {
         latch.await();
      } catch (InterruptedException exception) {
         MPALogging.log("Unable to await on CountDownLatch " + exception);
         error = MAPIError.TERMINAL_CONNECTION_LOST;
         moveTo(State.COMMUNICATE_ERROR_STATE);
      }
      // Without an early return after an interrupt, control reaches this check. By then the error
      // path has already run through to FINALISING, so the state check keeps the error from being
      // reported a second time.
      if (error == null) {
         handleMessageReceived();
      } else if (state != State.FINALISING) {
         moveTo(State.COMMUNICATE_ERROR_STATE);
      }
   }

   /**
    * A service response ends the exchange, and a device request needs handling first. Any other
    * message is an error.
    */
   private void handleMessageReceived() {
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

   /**
    * Input requests are checked before display-out. A request that is neither stops the machine.
    */
   private void deviceRequestReceived() {
      if (deviceRequest.isInput()) {
         moveTo(State.INPUT_COMMAND);
      } else if (deviceRequest.isDisplayOut()) {
         moveTo(State.DISPLAY_OUT);
      } else {
         stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
      }
   }

   /**
    * The local command shadows the field, and the callback copies it into the field only when
    * input arrives. input and abort are reset, so an abort answer never carries old input.
    */
   private void inputCommand() {
      List<String> textLines = deviceRequest.output() != null ? deviceRequest.output().textLines() : null;
      String command = deviceRequest.input().command();
      input = null;
      abort = false;
      // Both non-empty text lines and a non-empty command are required. For example, an input
      // request with an empty command list stops the machine with
      // RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
      if (textLines != null && !textLines.isEmpty() && command != null && !command.isEmpty()) {
         // Inside the anonymous callback, this means the callback, so the machine is held in a
         // local.
         ResetToFactorySettingsStateMachine stateMachine = this;
         delegate
                 .inputCommand(textLines, command, deviceRequest.input().length(), new InputCommandCallback() {
                    @Override
                    public void input(String input) {
                       stateMachine.input = input;
                       stateMachine.command = command;
                       // The machine resumes on whichever thread the delegate calls back on. It
                       // sends the answer and blocks there for the next terminal message.
                       stateMachine.moveTo(State.SEND_DEVICE_RESPONSE);
                    }

                    @Override
                    public void abort() {
                       // An abort still sends a device response, with abort true and no input.
                       stateMachine.abort = true;
                       stateMachine.moveTo(State.SEND_DEVICE_RESPONSE);
                    }
                 });
      } else {
         stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
      }
   }

   private void stopMachineWithError(MAPIError error) {
      this.error = error;
      moveTo(State.COMMUNICATE_ERROR_STATE);
   }

   /**
    * The overall result is logged before branching. Any result state other than SUCCESS leads to
    * the failure state.
    */
   private void serviceResponseReceived() {
      ElkLogger.instance().log(LogRequest.builder()
                         .terminal_action_type("factory reset")
                         .protocol(terminal.terminalType().toString())
                         .terminal_action_result(serviceResponse.overallResult().toString())
                         .terminal_action_status(LogStatus.COMPLETED)
                         .type(LogType.TERMINAL_ACTION)
                         .build());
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

   /**
    * The reply is stored before the countdown so the released sender reads this message.
    */
   @Override
   public void received(String response) {
      this.response = response;
      latchCountdown();
   }

   @Override
   public void connectionFailed() {
      this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
      moveTo(State.COMMUNICATE_ERROR_STATE);
   }

   @Override
   public void connectionLost() {
      // A connection drop after a timeout keeps the timeout error and is not reported again.
      if (!MAPIError.RESPONSE_TIMEOUT.equals(this.error)) {
         this.error = MAPIError.TERMINAL_CONNECTION_LOST;
         moveTo(State.COMMUNICATE_ERROR_STATE);
      }
   }

   @Override
   public void t2Timeout() {
      this.error = MAPIError.RESPONSE_TIMEOUT;
      // The timeout runs the error path on this callback thread. FINALISING then releases the
      // blocked sender.
      moveTo(State.COMMUNICATE_ERROR_STATE);
   }

   @Override
   public void connected() {
      moveTo(State.REQUEST_FACTORY_RESET);
   }

   enum State {
      CONNECT_TO_TERMINAL,
      REQUEST_FACTORY_RESET,
      SEND_DEVICE_RESPONSE,
      COMMUNICATE_ERROR_STATE,
      SERVICE_RESPONSE_RECEIVED,
      DEVICE_REQUEST_RECEIVED,
      FINALISING,
      COMMUNICATE_FAILURE_STATE,
      DISPLAY_OUT,
      INPUT_COMMAND,
      COMMUNICATE_SUCCESS_STATE
   }

   @Override
   protected void moveTo(State state) {

      // Sets the state and runs it at once, so transitions nest as calls on whichever thread
      // called moveTo.
      this.state = state;
      runState();
   }
}
