/*
 * Runs one card read against a payment terminal as a chain of states on the calling thread.
 * readCard registers this machine with OpiService and enters CONNECT_TO_TERMINAL, and connected()
 * moves it on to sending a card-service request. send() then blocks on a latch until received(),
 * connectionLost() or t2Timeout() lets it go on. Each device request that arrives in between is
 * answered with a DeviceResponse and the wait repeats, until a card-service response is reported
 * to the caller's delegate. The result and error states both end in FINALISING, which disconnects
 * and unregisters, and the delegate callbacks are posted to the main loop scheduler, so they may
 * run after the machine has moved on.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.logging.MPALogging;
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

import java.util.concurrent.CountDownLatch;

public class CardReadStateMachine extends OpiOutputStateMachine<CardReadStateMachine.State, eu.elnerex.mapi.core.payment.CardReadDelegate> implements Channel0Client.Delegate {

    /**
     * Set by received() and read later inside the posted result callback.
     */
    private CardServiceResponse cardServiceResponse;
    private ExternalTerminal terminal;
    private CardReadRequest cardReadRequest;

    public enum State {
        CONNECT_TO_TERMINAL,
        REQUEST_CARD_READ,
        COMMUNICATE_ERROR_STATE,
        CARD_SERVICE_RESPONSE_RECEIVED,
        DEVICE_REQUEST_RECEIVED,
        SEND_DEVICE_RESPONSE, FINALISING
    }

    public CardReadStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal, final CardReadRequest cardReadRequest) {
        super(serializer,opiService, terminal);
        this.terminal = terminal;
        this.cardReadRequest = cardReadRequest;
    }

    /**
     * Stores the delegate before registering and connecting, since every later state reports to
     * it.
     */
    public void readCard(final eu.elnerex.mapi.core.payment.CardReadDelegate delegate) {
        MPALogging.log("Card Read started");
        this.delegate = delegate;
        this.opiService.addDelegate(this);

        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + this.state);

        // moveTo runs the next state directly, so a whole read nests calls on one stack;
        // DEVICE_REQUEST_RECEIVED is also reached outside this switch, from handleMessageReceived.
        switch (this.state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case REQUEST_CARD_READ:
                requestCardRead();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                cardServiceResponseReceived();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case FINALISING:
                finalising();
                break;
        }
    }

    private void deviceRequestReceived() {
        // Output lines, if any, are shown first; the device response is sent in every case.
        if(this.deviceRequest.output() != null && !this.deviceRequest.output().textLines().isEmpty()){
            androidMainLoopSchedulerInstance.execute(() -> delegate.showTerminalOutput(this.deviceRequest.output().textLines()));
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    private void finalising() {
        // Runs right after the result is posted, so the connection may close before the delegate
        // callback runs.
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void cardServiceResponseReceived() {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card read")
                .protocol(this.terminal.terminalType().toString())
                .terminal_action_result(this.cardServiceResponse.overallResult().toString())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        androidMainLoopSchedulerInstance.execute(() -> {
            // The result carries the overall state even on failure, where it is wrapped into the
            // CARD_READ_FAILED error.
            final eu.elnerex.mapi.core.payment.CardReadResult cardReadResult = new eu.elnerex.mapi.core.payment.CardReadResult(cardServiceResponse.overallResult());
            if(ResultState.SUCCESS.equals(cardServiceResponse.overallResult())){
                // On success the card UID, when present, is reported before onSuccess.
                if(cardServiceResponse.cardUID()!=null){
                    this.delegate.cardUID(cardServiceResponse.cardUID());
                }
                cardReadResult.cardCircuit(cardServiceResponse.cardCircuit());
                cardReadResult.expiryDate(cardServiceResponse.expiryDate());
                cardReadResult.hashData(cardServiceResponse.hashData());
                cardReadResult.track1(cardServiceResponse.track1());
                cardReadResult.track2(cardServiceResponse.track2());
                cardReadResult.track3(cardServiceResponse.track3());

                if(this.delegate instanceof CardReadDelegate) {
                    ((CardReadDelegate) this.delegate).onSuccess(cardReadResult);
                } else {
                    this.delegate.onSuccess(cardReadResult);
                }
            } else {
                // A failed read reaches the delegate twice: first onFailure with the state, then
                // onError.
                this.delegate.onFailure(cardServiceResponse.overallResult());
                this.delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CARD_READ_FAILED, cardReadResult));
            }
        });
        moveTo(State.FINALISING);
    }

    private void sendDeviceResponse() {
        // Answers the pending device request; send then waits for the terminal's next message.
        send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    private void requestCardRead() {
        send(toXml(CardServiceRequest.cardRead(workstationId, SocketMode.SINGLE, terminal, this.cardReadRequest)));
    }

    private void send(final String xml) {
        // A fresh latch for each send, so a countdown from an earlier message cannot end this
        // wait.
        this.latch = new CountDownLatch(1);
        opiService.sendToTerminal(xml);

        try {
            this.latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            // Restores the interrupt flag and treats the interruption as a lost connection.
            Thread.currentThread().interrupt();
            this.error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }

        // error may have been set by received, connectionLost or t2Timeout during the wait.
        if(error!=null) {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        } else {
            handleMessageReceived();
        }
    }

    private void handleMessageReceived() {
        // A device request is handled here, sends its response and waits again, so any number of
        // requests can come before the card-service response.
        if(isDeviceRequest(this.response)){
            deviceRequestReceived();
        } else if (isCardServiceResponse(response)) {
            moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
        }
    }

    private void communicateErrorState() {
        androidMainLoopSchedulerInstance.execute(() -> {
            // The error is delivered twice, as the raw MAPIError and as a wrapped Error.
            this.delegate.onError(error);
            this.delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        moveTo(State.FINALISING);
    }

    @Override
    protected void moveTo(State state) {
        // Runs the new state at once on the calling thread, with no queue.
        this.state = state;
        runState();
    }

    @Override
    public void received(final String message) {
        this.response = message;

        // Parsed here, on the delivering thread, before latchCountdown is called; any other
        // message is recorded as an unknown-message error.
        if(isCardServiceResponse(message)){
            this.cardServiceResponse = fromXml(this.response, CardServiceResponse.class);
        } else if(isDeviceRequest(message)) {
            this.deviceRequest = fromXml(message, DeviceRequest.class);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }

        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        // No send is waiting during a connect, so the error state is entered directly.
        this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // After a timeout, the connection loss that follows is ignored, so the delegate sees
        // RESPONSE_TIMEOUT and not a lost connection.
        if(!MAPIError.RESPONSE_TIMEOUT.equals(this.error)){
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
        // The card-read request is sent only once the terminal connection is open.
        moveTo(State.REQUEST_CARD_READ);
    }
}
