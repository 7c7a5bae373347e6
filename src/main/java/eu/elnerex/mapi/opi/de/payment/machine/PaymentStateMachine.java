/*
 * Drives one card payment through the OPI terminal protocol and reports the result to a
 * PaymentDelegate. A start method stores the payment and enters CONNECT_TO_TERMINAL; the
 * connected() callback then builds the type-specific card service request and sends it. send()
 * blocks for up to T2_TIMEOUT_IN_SECONDS on a latch that received() releases, and each device
 * request arriving meanwhile is answered by sendDeviceResponse(), which sends again and waits for
 * the next message. When the matching card service response arrives, signature capture and
 * receipts follow, then finalisation reports success or error. moveTo() runs each state at once on
 * the current thread.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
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
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PaymentStateMachine extends OpiOutputStateMachine<PaymentStateMachine.State, PaymentDelegate>
        implements Channel0Client.Delegate {

    /**
     * Upper bound, in seconds, for each wait in send(), covering both the initial request and
     * every device response.
     */
    public static final long T2_TIMEOUT_IN_SECONDS = 130;

    private Payment payment;
    private CardCircuit cardCircuit;
    /**
     * Set only by directlyStartPayment() and read only when a sale request is built in
     * requestPayment().
     */
    private boolean usePreSelectedCard;

    private SocketMode socketMode;

    private CardServiceRequest request;
    private CardServiceResponse cardServiceResponse;
    /**
     * Receipt lines captured from PRINTER_OUT and PRINTER_RECEIPT_OUT device requests; each
     * non-empty request replaces the whole list rather than adding to it.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    private List<String> customerReceipt = new ArrayList<>();

    /**
     * Bytes returned by the delegate's signature drawing, attached to both printed receipts and
     * checked before asking the customer to confirm.
     */
    private byte[] customerSignature;

    /**
     * Reply data for the next DeviceResponse: input and command come from the input callback,
     * abort from that callback or the dispenser decision.
     */
    private String input;
    private String command;
    private boolean abort;

    /**
     * Registering with the OPI service routes connected(), received() and the failure callbacks
     * here; connected() is what moves the payment on to REQUEST_PAYMENT.
     */
    public PaymentStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, State.SEND_DEVICE_RESPONSE, terminal);
        opiService.addDelegate(this);
    }

    /**
     * Same path as startPayment(), but flags the sale request to use a card already chosen, with
     * no card circuit and single socket mode.
     */
    public void directlyStartPayment(Payment payment, PaymentDelegate delegate) {
        MPALogging.log("Payment started directly: " + payment.toString());
        this.usePreSelectedCard = true;
        this.payment = payment;
        this.delegate = delegate;
        this.socketMode = SocketMode.SINGLE;
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    public void startPayment(Payment payment, PaymentDelegate delegate) {
        // Shortcut with no card circuit and SocketMode.SINGLE.
        startPayment(payment, null, delegate, SocketMode.SINGLE);
    }

    public void startPayment(Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate, SocketMode socketMode) {
        MPALogging.log("Payment started: " + payment.toString());
        this.payment = payment;
        this.cardCircuit = cardCircuit;
        this.delegate = delegate;
        this.socketMode = socketMode;
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + this.state);
        // Each case either does its work and calls moveTo() for the next state, or hands a
        // callback to the delegate that calls moveTo() later; an unlisted state throws.
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case REQUEST_PAYMENT:
                requestPayment();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case DISPLAY_OUT:
                displayOutput();
                break;
            case INPUT_COMMAND:
                inputCommand();
                break;
            case DISPENSER:
                dispenser();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case PRINTER_OUT:
                printerOut();
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                cardServiceResponseReceived();
                break;
            case DRAW_CUSTOMER_SIGNATURE:
                drawCustomerSignature();
                break;
            case ASK_FOR_CUSTOMER_SIGNATURE:
                askForCustomerSignature();
                break;
            case PRINT_RECEIPTS:
                printerReceipts();
                break;
            case PRINT_CUSTOMER_RECEIPT:
                printCustomerReceipts();
                break;
            case PRINT_MERCHANT_RECEIPT:
                printMerchantReceipt();
                break;
            case PRINTER_RECEIPT_OUT:
                printerReceiptOut();
                break;
            case FINALISING_PAYMENT:
                finalizingPayment();
                break;
            case DISCONNECT_FROM_TERMINAL:
                // After this state returns, finalizingPayment() goes on to log and choose the
                // reporting state.
                opiService.disconnect();
                break;
            case COMMUNICATE_PAYMENT_SUCCESS_STATE:
                communicatePaymentSuccessState();
                break;
            case COMMUNICATE_PAYMENT_ERROR_STATE:
                communicatePaymentErrorState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            default:
                throw new UnsupportedOperationException("Unsupported state: " + state);
        }
    }

    private void finalizingPayment() {
        // Disconnect runs first, inside this moveTo(), so the terminal link is closed before the
        // outcome is logged and reported.
        State nextState = State.DISCONNECT_FROM_TERMINAL;
        moveTo(nextState);
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_result(cardServiceResponse != null ? cardServiceResponse.overallResult().toString() : null)
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        // Only SUCCESS counts as success. No response after an error reports that error; any other
        // result, or no response at all, goes to the payment error state.
        if (cardServiceResponse != null && ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
            moveTo(State.COMMUNICATE_PAYMENT_SUCCESS_STATE);
        } else if (cardServiceResponse == null && error != null) {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        } else {
            moveTo(State.COMMUNICATE_PAYMENT_ERROR_STATE);
        }
    }

    private void communicateErrorState() {
        // Logs with the error's description, disconnects, then notifies the delegate twice, once
        // with the bare MAPIError and once wrapped in an Error result.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        opiService.disconnect();
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        opiService.removeDelegate(this);
    }

    private void communicatePaymentErrorState() {
        // With no card service response there is nothing to build a PaymentResult from, so the
        // delegate is not notified here; the delegate is unregistered either way.
        if (cardServiceResponse != null) {
            androidMainLoopSchedulerInstance.execute(() -> {
                PaymentResult paymentResult = PaymentResult.failure(cardServiceResponse);
                if (delegate instanceof PaymentDelegate) {
                    delegate.onPaymentError(paymentResult);
                }
                delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ERROR, paymentResult));
            });
        }
        opiService.removeDelegate(this);
    }

    private void communicatePaymentSuccessState() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentSuccess(PaymentResult.success(cardServiceResponse)));
        opiService.removeDelegate(this);
    }

    private void printMerchantReceipt() {
        // The signature is whatever drawCustomerSignature() stored, or null when no signature was
        // drawn.
        PaymentReceipt paymentReceipt = PaymentReceipt.builder()
                .plainTextLines(merchantReceipt)
                .signature(customerSignature)
                .build();
        androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    private void printCustomerReceipts() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(PaymentReceipt.builder()
                .plainTextLines(customerReceipt)
                .signature(customerSignature)
                .build()));
    }

    private void printerReceipts() {
        // Both receipts are handed over in turn when they hold lines; each moveTo() returns once
        // the print request is posted, and the flow then always goes on to the signature question.
        if (merchantReceipt != null && !merchantReceipt.isEmpty()) {
            moveTo(State.PRINT_MERCHANT_RECEIPT);
        }
        if (customerReceipt != null && !customerReceipt.isEmpty()) {
            moveTo(State.PRINT_CUSTOMER_RECEIPT);
        }
        moveTo(State.ASK_FOR_CUSTOMER_SIGNATURE);
    }

    private void askForCustomerSignature() {
        // Confirmation is asked only for signature payments where a signature was actually
        // captured; the delegate's callback then finishes the payment, otherwise it finishes at
        // once.
        if ("Signature".equals(cardServiceResponse.cardHolderAuthentication()) && customerSignature != null) {
            androidMainLoopSchedulerInstance.execute(() -> delegate.askCustomerSignature(() -> moveTo(State.FINALISING_PAYMENT)));
        } else {
            moveTo(State.FINALISING_PAYMENT);
        }
    }

    private void drawCustomerSignature() {
        // The delegate returns the drawn signature through this callback, which stores it and only
        // then moves on to receipt printing.
        androidMainLoopSchedulerInstance.execute(() -> delegate.drawCustomerSignature((signature) -> {
            this.customerSignature = signature;
            moveTo(State.PRINT_RECEIPTS);
        }));
    }

    private void cardServiceResponseReceived() {
        // A signature is drawn only when the terminal asks for Signature authentication and the
        // result is SUCCESS; for example a declined signature payment goes straight to receipts.
        if ("Signature".equals(cardServiceResponse.cardHolderAuthentication()) && cardServiceResponse.overallResult().equals(ResultState.SUCCESS)) {
            moveTo(State.DRAW_CUSTOMER_SIGNATURE);
        } else {
            moveTo(State.PRINT_RECEIPTS);
        }
    }

    private void printerOut() {
        if (deviceRequest.output() != null && !deviceRequest.output().textLines().isEmpty()) {
            merchantReceipt = deviceRequest.output().textLines();
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    private void printerReceiptOut() {
        if (deviceRequest.output() != null && !deviceRequest.output().textLines().isEmpty()) {
            customerReceipt = deviceRequest.output().textLines();
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }


    private void inputCommand() {
        // The lines shown with the prompt come from the request's output part, which may be
        // absent.
        List<String> inputs = deviceRequest.output() != null ? deviceRequest.output().textLines() : null;
        String command = deviceRequest.input().command();

        input = null;
        abort = false;

        // The delegate is asked only when there are prompt lines and a non-empty command; its
        // input() or abort() callback then answers the terminal through SEND_DEVICE_RESPONSE.
        if (inputs != null && !inputs.isEmpty() && command != null && !command.isEmpty()) {
            delegate.inputCommand(inputs, command, deviceRequest.input().length(), new InputCommandCallback() {
                @Override
                public void input(String input) {
                    PaymentStateMachine.this.input = input;
                    // The local command shadows the field, so it is copied here for
                    // sendDeviceResponse() to include.
                    PaymentStateMachine.this.command = command;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }

                @Override
                public void abort() {
                    abort = true;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }
            });
        }
    }

    private void dispenser() {
        // The delegate decides whether goods are handed out; false marks the reply as aborted, and
        // the reply is sent directly while the state stays DISPENSER.
        delegate.onDeliverGoodsOrServices(new DeliveryBoxCallback() {
            @Override
            public void proceed(boolean continueWithPayment) {
                if (!continueWithPayment) {
                    abort = true;
                }
                sendDeviceResponse();
            }
        });
    }

    private void sendDeviceResponse() {
        // Built from the current device request plus the pending reply fields; input and command
        // are cleared once serialised, while abort stays until inputCommand() resets it.
        DeviceResponse deviceResponse = DeviceResponse.from(deviceRequest, input, abort, command, workstationId);
        String replyMessage = toXml(deviceResponse);
        input = null;
        command = null;
        // Sending the reply also waits for and handles the terminal's next message, so the
        // device-request loop continues from here.
        send(replyMessage);
    }

    private void requestPayment() {
        // Each listed payment type has its own request factory; any other type becomes a sale, the
        // only one that uses usePreSelectedCard.
        switch (payment.type()) {
            case REFUND:
                request = CardServiceRequest.refund(payment, workstationId, socketMode, terminal);
                break;
            case VOID:
                request = CardServiceRequest.reversal(payment, workstationId, socketMode, terminal);
                break;
            case PREAUTHORIZATION:
                request = CardServiceRequest.preauthorization(payment, workstationId, socketMode, terminal);
                break;
            case EXTENDED_PREAUTHORIZATION:
                request = CardServiceRequest.extendedPreauthorization(payment, workstationId, socketMode, terminal);
                break;
            case FINANCIAL_ADVICE:
                request = CardServiceRequest.financialAdvice(payment, workstationId, socketMode, terminal);
                break;
            case EXTENDED_FINANCIAL_ADVICE:
                request = CardServiceRequest.extendedFinancialAdvice(payment, workstationId, socketMode, terminal);
                break;
            case CARD_CIRCUIT:
                request = CardServiceRequest.cardCircuit(payment, cardCircuit, workstationId, socketMode, terminal);
                break;
            case AUTHORISATION_BY_VOICE:
                request = CardServiceRequest.authorisationByVoice(payment, workstationId, socketMode, terminal);
                break;
            case GIFT_CARD_BALANCE:
                request = CardServiceRequest.giftCardBalance(payment, workstationId, socketMode, terminal);
                break;
            case ACTIVATE_RECHARGE_GIFT_CARD:
                request = CardServiceRequest.giftCardActivation(payment, workstationId, socketMode, terminal);
                break;
            default:
                request = CardServiceRequest.sale(payment, workstationId, usePreSelectedCard, socketMode, terminal);
        }
        send(toXml(request));
    }

    private void deviceRequestReceived() {
        // Checked in this order, so a request matching more than one kind is handled as the first
        // match; one matching none ends the payment with RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
        if (deviceRequest.isInput()) {
            moveTo(State.INPUT_COMMAND);
        } else if (deviceRequest.isDispenser()) {
            moveTo(State.DISPENSER);
        } else if (deviceRequest.isDisplayOut()) {
            moveTo(State.DISPLAY_OUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(State.PRINTER_OUT);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(State.PRINTER_RECEIPT_OUT);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    protected void send(String requestMessage) {
        // An error already recorded skips sending and goes to finalisation, where, with no card
        // service response, the error state is reported.
        if (error == null) {
            latch = new CountDownLatch(1);
            opiService.sendToTerminal(requestMessage);
            try {
                // await returns false only when the wait runs out; the error check after it then
                // decides whether the message is handled or the error reported.
                if(!latch.await(T2_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)) {
                    MPALogging.log("T2 timeout while waiting for terminal response");
                    opiService.t2Timeout();
                }
            } catch (InterruptedException e) {
                MPALogging.log("Unable to await on CountDownLatch " + e);
                error = MAPIError.TERMINAL_CONNECTION_LOST;
            }
            // A connection loss sets error before releasing the latch, so this check sends that
            // case to COMMUNICATE_ERROR_STATE instead of handling a message.
            if (error == null) {
                handleMessageReceived();
            } else {
                moveTo(State.COMMUNICATE_ERROR_STATE);
            }
        } else {
            moveTo(State.FINALISING_PAYMENT);
        }
    }

    @Override
    protected void moveTo(State state) {
        // The state is set before runState() so the switch sees it; states run nested inside this
        // call rather than being queued.
        this.state = state;
        runState();
    }

    @Override
    public void received(String response) {
        // Only a message that releases the wait is kept, because handleMessageReceived() reads this
        // field after the latch is released.
        if(paymentRelatedResponse(response)) {
            this.response = response;
            latchCountdown();
        }
    }

    private boolean paymentRelatedResponse(String response) {
        // Device requests are always accepted; a card service response is parsed into the field
        // and accepted only when its request id matches the request sent.
        if (isDeviceRequest(response)) {
            return true;
        } else if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
            return cardServiceResponse.requestId().equals(request.requestId());
        }
        return false;
    }

    private void handleMessageReceived() {
        // The message is parsed again here on the thread that was waiting, and the request kind
        // picks the next state; a card service response for another request id leaves the state
        // unchanged.
        if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            moveTo(State.DEVICE_REQUEST_RECEIVED);
        } else if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
            if (response != null && cardServiceResponse.requestId().equals(request.requestId())) {
                moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
            }
        } else {
            throw new UnsupportedOperationException("Unable to process response: " + response);
        }
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A loss is ignored after a response timeout or while the state is SEND_DEVICE_RESPONSE.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error) && !State.SEND_DEVICE_RESPONSE.equals(state)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            // the sending thread, released from its wait, reports the error (once)
            latchCountdown();
        }
    }

    @Override
    public void t2Timeout() {
        // Only records the error; the thread blocked in send() sees it after its wait and moves to
        // the error state.
        error = MAPIError.RESPONSE_TIMEOUT;
    }

    @Override
    public void connected() {
        // Connection completing is the step that sends the payment request, so no request goes out
        // before this callback.
        moveTo(State.REQUEST_PAYMENT);
    }

    public enum State {
        REQUEST_PAYMENT,
        DEVICE_REQUEST_RECEIVED,
        DISPLAY_OUT,
        INPUT_COMMAND,
        DISPENSER,
        SEND_DEVICE_RESPONSE,
        PRINTER_RECEIPT_OUT,
        PRINTER_OUT,
        CARD_SERVICE_RESPONSE_RECEIVED,
        PRINT_RECEIPTS,
        PRINT_MERCHANT_RECEIPT,
        FINALISING_PAYMENT,
        DISCONNECT_FROM_TERMINAL,
        COMMUNICATE_PAYMENT_SUCCESS_STATE,
        DRAW_CUSTOMER_SIGNATURE,
        PRINT_CUSTOMER_RECEIPT,
        COMMUNICATE_ERROR_STATE,
        CONNECT_TO_TERMINAL,
        COMMUNICATE_PAYMENT_ERROR_STATE,
        ASK_FOR_CUSTOMER_SIGNATURE
    }
}
