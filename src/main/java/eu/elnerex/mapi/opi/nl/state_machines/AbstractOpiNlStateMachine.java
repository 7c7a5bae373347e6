/*
 * Runs one OPI exchange with a terminal as a state machine. start() registers a listener on the
 * communication delegate, sends the subclass's service request as XML, and then handleState reacts
 * to each incoming message. Device requests from the terminal are answered: output goes to
 * displays, printers and journals, and cashier input is gathered through the delegate. The service
 * response whose requestId matches the stored one leads to receipt printing, optional customer
 * identification and signature steps, and finally a Result handed to the delegate. All per-run
 * data lives in the OpiNlStateMachineContext created in the constructor, and the nested builders
 * fill fields and context before the machine starts.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.CommandRequest;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TextlineFormatting;
import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.util.AbstractBuilder;
import eu.elnerex.mapi.opi.core.util.OpiMessageAnalyzer;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.domain.XmlMapper;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.Command;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceipt;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutDeviceTargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Output;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.util.Workstation;
import eu.elnerex.mapi.opi.nl.xml.SimpleXmlMapper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import static eu.elnerex.mapi.opi.core.util.UsefulMethods.notNull;
import static eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType.*;

/**
 * S is the concrete subclass type and R its service response type. Subclasses supply the request
 * to send, the class to parse the response into, and the identification and signature decisions.
 */
public abstract class AbstractOpiNlStateMachine<S extends AbstractOpiNlStateMachine<S, R>, R extends AbstractResponse>
        extends AbstractContextStateMachine<OpiNlStateMachineStateType, S, OpiNlStateMachineContext<R>> {
    /**
     * Classifies raw message text and pulls out the requestId and e-journal XML without mapping
     * the whole message.
     */
    private final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();
    protected OpiCommunicationDelegate communicationDelegate;
    protected OpiConnectionManager socketManager;
    protected XmlMapper xmlMapper;
    /**
     * UTF-8 unless a builder sets another charset; the same charset encodes every outgoing XML
     * string and decodes every incoming message.
     */
    protected Charset characterEncoding = Charset.forName("UTF-8");
    /**
     * Optional: log() does nothing when no logger was set.
     */
    private Logger logger;
    /**
     * Defaults to Workstation.id() and may be replaced by a builder; DETERMINING_WORKSTATION_ID
     * copies the final value into the context.
     */
    private String workstationId = Workstation.id();

    public AbstractOpiNlStateMachine() {
        // Each machine gets its own context, which the builders fill with language, terminal,
        // payment and delegates before start.
        super(new OpiNlStateMachineContext<R>());
    }

    public Charset characterEncoding() {
        return characterEncoding;
    }

    public String workstationId() {
        return workstationId;
    }

    public XmlMapper xmlMapper() {
        return xmlMapper;
    }

    public Logger logger() {
        return logger;
    }

    @Override
    public void start() {
        // Registering the listener is the first state, so the machine listens before the service
        // request is written in a later state.
        nextState(REGISTERING_ON_VIRTUAL_SOCKET);
    }

    /**
     * Central method of the state machine. Depending on the state (based on state
     * type) of the state machine it chooses the appropriate logic.
     */
    @Override
    protected void handleState(OpiNlStateMachineStateType stateType) {
        log(LogLevel.DEBUG, "Handling state: " + stateType);
        // Each case either does work or requests further states through nextState; when a case
        // requests several states, they are requested in the order the calls appear.
        switch (stateType) {
            case REGISTERING_ON_VIRTUAL_SOCKET:
                registerInternalOpiMessageListener();
                nextState(DETERMINING_WORKSTATION_ID);
                break;
            case DETERMINING_WORKSTATION_ID:
                // Input device responses read the workstation id from the context rather than from
                // the field, so it is copied here before anything is sent.
                context().workstationId(workstationId);
                nextState(SENDING_SERVICE_REQUEST);
                break;
            case SENDING_SERVICE_REQUEST:
                AbstractServiceRequest serviceRequest = this.getServiceRequest(context());
                // The stored requestId is what ANALYSING_NEW_TERMINAL_MESSAGE compares responses
                // against, so it is recorded before the request is written.
                context().requestId(serviceRequest.requestId());
                String opiRequest = xmlMapper.convertToString(serviceRequest);
                log(LogLevel.TRACE, opiRequest);
                communicationDelegate.write(opiRequest.getBytes(characterEncoding));
                nextState(WAITING_FOR_TERMINAL_ANWSER);
                break;
            case ABORT_REQUEST:
                // The abort request is built here rather than by getServiceRequest: it carries the
                // ABORT_REQUEST type, the same workstationId and an empty PosData.
                CardServiceRequest abortRequest = CardServiceRequest.builder().requestType(RequestType.ABORT_REQUEST.value())
                        .workstationId(workstationId).posData(new PosData()).build();
                final String abortXmlRequest = this.xmlMapper.convertToString(abortRequest);
                log(LogLevel.TRACE, abortXmlRequest);
                communicationDelegate.write(abortXmlRequest.getBytes(characterEncoding));
                // we wait for the opi server response now
                nextState(WAITING_FOR_TERMINAL_ANWSER);
                break;
            case ANALYSING_NEW_TERMINAL_MESSAGE:
                // Incoming bytes are decoded with the same charset used for writing; the text is
                // kept in the context for the parsing states that follow.
                final String message = new String(context().newTerminalMessage(), characterEncoding);
                context().newTerminalMessageText(message);
                log(LogLevel.TRACE, message);
                // For device requests only the presence of a requestId is checked, not whether it
                // equals the stored one. A device request without any requestId requests no state
                // and is dropped without a log line.
                if (opiMessageAnalyzer.isDeviceRequest(message)) {
                    // only device requests carrying a requestId are processed
                    if (opiMessageAnalyzer.extractRequestId(message).isPresent()) {
                        nextState(PROCESSING_DEVICE_REQUEST);
                    }
                } else {
                    final Optional<String> requestIdOfMessage = opiMessageAnalyzer.extractRequestId(message);
                    // Any other message counts only when its requestId equals the stored one. For
                    // example, with "7" stored, a message carrying "8" is logged and ignored, and
                    // no new state is requested.
                    if (requestIdOfMessage.isPresent() && requestIdOfMessage.get().equals(context().requestId())) {
                        nextState(PROCESSING_SERVICE_RESPONSE);
                    } else {
                        log(LogLevel.DEBUG, "Discarding message: not for this state machine (unmatched request ID "
                                + requestIdOfMessage.orElse(null) + " )");
                    }
                }
                break;
            case PROCESSING_DEVICE_REQUEST:
                // The parsed request is stored because every later output, input and response step
                // reads it from the context.
                DeviceRequest deviceRequest =
                        xmlMapper.convertToInstance(context().newTerminalMessageText(), DeviceRequest.class);
                context().deviceRequest(deviceRequest);
                switch (deviceRequest.requestType()) {
                    case OUTPUT:
                        // Output requests first request the routing state and then, except for
                        // delivery-box targets, the device-response and waiting states. A
                        // delivery-box reply is left to processDeliveryBoxOutput.
                        nextState(PROCESSING_OUTPUT_DEVICE_REQUEST);

                        if (!OutDeviceTargetType.DELIVERY_BOX.equals(deviceRequest.output().outDeviceTarget()))
                            this.handleDeviceRequest();
                        break;
                    case INPUT:
                        // An input request always goes to the input state first; the output state
                        // is requested only when the same request also carries an output element.
                        nextState(PROCESSING_INPUT_DEVICE_REQUEST);

                        // An input request that also carries output text goes on to the output
                        // handling after the input state is requested; the input response builders
                        // below echo the output target only when an output element is present.
                        if (deviceRequest.output() != null)
                            nextState(PROCESSING_OUTPUT_DEVICE_REQUEST);
                        break;
                    // we handle all input and output requests for now
                    // additionally issue response back to OPI server
                    default:
                        // An unsupported request type still has a success device response and
                        // waiting requested before the exception is thrown.
                        this.handleDeviceRequest();

                        throw new RuntimeException("DeviceRequest with requestType " + deviceRequest.requestType()
                                + " is currently not supported");
                }
                break;
            case PROCESSING_OUTPUT_DEVICE_REQUEST:
                // based on outDeviceTargetType: cashier display, customer display, printer,
                // journal printer, e-journal, delivery box
                switch (context().deviceRequest().output().outDeviceTarget()) {
                    case PRINTER:
                        nextState(PROCESSING_PRINTER_OUTPUT);
                        break;
                    case CASHIER_DISPLAY:
                        nextState(PROCESSING_CASHIER_DISPLAY_OUTPUT);
                        break;
                    case JOURNAL_PRINTER:
                        nextState(PROCESSING_JOURNAL_PRINTER_OUTPUT);
                        break;
                    case E_JOURNAL:
                        nextState(PROCESSING_E_JOURNAL_OUTPUT);
                        break;
                    case DELIVERY_BOX:
                        nextState(PROCESSING_DELIVERY_BOX_OUTPUT);
                        break;
                    case CUSTOMER_DISPLAY:
                        nextState(PROCESSING_CUSTOMER_DISPLAY_OUTPUT);
                        break;
                    default:
                }
                break;
            case PROCESSING_CASHIER_DISPLAY_OUTPUT:
                this.handleDisplayCashier();
                break;
            case PROCESSING_CUSTOMER_DISPLAY_OUTPUT:
                this.handleCustomerDisplay();
                break;
            case PROCESSING_PRINTER_OUTPUT:
                // When an e-receipt is attached, its state is requested before the state for the
                // ticket type.
                if (context().deviceRequest().output().eReceipt() != null)
                    nextState(PROCESSING_E_RECEIPT_OUTPUT);

                switch (context().deviceRequest().output().ticketType()) {
                    case CUSTOMER_RECEIPT:
                        nextState(PROCESSING_CUSTOMER_RECEIPT_PRINTER);
                        break;
                    case MERCHANT_RECEIPT:
                        nextState(PROCESSING_MERCHANT_RECEIPT_PRINTER);
                        break;
                    case DCC_OFFER:
                        nextState(PROCESSING_DCC_OFFER_PRINTER);
                        break;
                    // we handle all three ticket types here:
                    // customerReceipt, merchantReceipt and DCCOffer
                    default:
                        // Any ticket type other than the three listed ends the run with an
                        // exception.
                        throw new RuntimeException("DeviceRequest with ticketType "
                                + context().deviceRequest().output().ticketType() + " is currently not supported");
                }
                break;
            case PROCESSING_CUSTOMER_RECEIPT_PRINTER:
                this.handleProcessPrinterAndJournalOutputDeviceRequest();
                break;
            case PROCESSING_MERCHANT_RECEIPT_PRINTER:
                // Merchant and journal lines are only stored here; they are printed once the
                // service response arrives, in PRINTING_RECEIPTS_AND_STORING_E_JOURNAL.
                context().merchantReceipt(context().deviceRequest().output().textLines());
                break;
            case PROCESSING_DCC_OFFER_PRINTER:
                this.handleProcessDccOffer();
                break;
            case PROCESSING_JOURNAL_PRINTER_OUTPUT:
                context().journalReceipt(context().deviceRequest().output().textLines());
                break;
            case PROCESSING_E_JOURNAL_OUTPUT:
                // The e-journal is taken as raw XML straight from the message text rather than
                // from the mapped DeviceRequest.
                String ejournalXml = opiMessageAnalyzer.retrieveEJournalXml(context().newTerminalMessageText());
                context().eJournal(ejournalXml);
                break;
            case PROCESSING_DELIVERY_BOX_OUTPUT:
                processDeliveryBoxOutput();
                break;
            case PROCESSING_E_RECEIPT_OUTPUT:
                this.processEReceipt();
                break;
            case PROCESSING_INPUT_DEVICE_REQUEST:
                final Command command = context().deviceRequest().input().command();
                // The cashier prompt is the joined output text, or "" when there is none, together
                // with the command's length limits, timeout, unpredictable number and name.
                // Because of Optional.of, the isPresent check below is always true.
                final Optional<CashierInput> cashierInput =
                        Optional.of(new CashierInput(this.processCashierDisplayOutputDeviceRequest().orElse(""),
                                new CommandRequest(command.minLength(), command.maxLength(), command.timeOut(),
                                        command.unpredicatableNumber(), command.command())));
                if (cashierInput.isPresent()) {
                    AbstractOpiNlStateMachine<S, R> machine = this;
                    // The delegate answers later through this callback. Choosing the reply by
                    // command name means, for example, that GetAmount sends numberCommand() and
                    // GetConfirmation sends booleanCommand(); abort() sends an input-abort
                    // response.
                    context().delegate().askCashierInput(cashierInput.get(), new InputCallback() {
                        @Override
                        public void passInput(CashierInputCallback input) {
                            switch (AbstractOpiNlStateMachine.this.context().deviceRequest().input().command()
                                    .command()) {
                                case "GetChar":
                                    machine.sendInputDeviceResponse(input.charCommand());
                                    break;
                                case "GetAmount":
                                case "GetDecimals":
                                case "GetMenu":
                                    machine.sendInputDeviceResponse(input.numberCommand());
                                    break;
                                case "GetConfirmation":
                                    machine.sendInputDeviceResponse(input.booleanCommand());
                                    break;
                                default:
                                    // all other commands are answered with a plain device response
                                    machine.handleDeviceRequest();
                            }
                        }

                        @Override
                        public void abort() {
                            machine.sendAbortInputDeviceResponse();
                        }
                    });

                    // Waiting is requested right after asking the cashier; the input reply itself
                    // is written later from the callback.
                    nextState(WAITING_FOR_TERMINAL_ANWSER);
                }
                break;
            case SENDING_DEVICE_RESPONSE:
                this.handleSuccessDeviceResponse();
                break;
            case PROCESSING_SERVICE_RESPONSE:
                this.handleServiceResponse();
                break;
            case PRINTING_RECEIPTS_AND_STORING_E_JOURNAL:
                // Each stored item that passes notNull requests its own state, in the order
                // customer, merchant, journal, e-journal, DCC offer; items that were never
                // received are skipped.
                if (notNull(context().customerReceipt()))
                    nextState(PRINTING_CUSTOMER_RECEIPT);

                if (notNull(context().merchantReceipt()))
                    nextState(PRINTING_MERCHANT_RECEIPT);

                if (notNull(context().journalReceipt()))
                    nextState(PRINTING_JOURNAL_RECEIPT);

                if (notNull(context().eJournal()))
                    nextState(STORING_E_JOURNAL);

                if (notNull(context().dccOffer())) {
                    nextState(PRINTING_DCC_OFFER);
                    break;
                }
                break;
            case PRINTING_CUSTOMER_RECEIPT:
                this.handlePrintCustomerReceipt();
                break;
            case PRINTING_MERCHANT_RECEIPT:
                this.handlePrintMerchantReceipt();
                break;
            case PRINTING_JOURNAL_RECEIPT:
                this.handlePrintJournalReceipt();
                break;
            case STORING_E_JOURNAL:
                this.handleStoreEJournal();
                break;
            case PRINTING_DCC_OFFER:
                this.handlePrintDccOffer();
                break;
            case ASKING_CUSTOMER_IDENTIFICATION:
                AbstractOpiNlStateMachine<S, R> machine = this;
                // Identification is asked first; the signature decision runs only after the
                // delegate calls proceed().
                context().delegate().askCustomerIdentification(new Callback() {
                    @Override
                    public void proceed() {
                        machine.nextState(ASKING_SIGNATURE);
                    }
                });
                break;
            case ASKING_SIGNATURE:
                // At most one signature is asked for. The merchant signature takes precedence, and
                // with neither one the result is returned directly.
                if (this.requestMerchantSignature(context().serviceResponse())) {
                    nextState(ASKING_MERCHANT_SIGNATURE);
                } else if (this.requestCustomerSignature(context().serviceResponse())) {
                    nextState(ASKING_CUSTOMER_SIGNATURE);
                } else {
                    nextState(RETURNING_RESULT);
                }
                break;
            case ASKING_MERCHANT_SIGNATURE:
                context().delegate().askMerchantSignature(new Callback() {
                    @Override
                    public void proceed() {
                        // Both signature paths continue to RETURNING_RESULT once the delegate
                        // calls proceed().
                        AbstractOpiNlStateMachine.this.nextState(RETURNING_RESULT);
                    }
                });
                break;
            case ASKING_CUSTOMER_SIGNATURE:
                context().delegate().askCustomerSignature(new Callback() {
                    @Override
                    public void proceed() {
                        AbstractOpiNlStateMachine.this.nextState(RETURNING_RESULT);
                    }
                });
                break;
            case RETURNING_RESULT:
                this.handleReturningResult();
                break;
            case STOPPING_STATE_MACHINE:
                // This is the last state: the machine reports itself stopped after the result was
                // delivered.
                this.notifyStopped();
                break;
            default:
        }
    }

    /**
     * Passes only the URL and status of the attached e-receipt to the delegate.
     */
    protected void processEReceipt() {
        EReceipt openeReceipt = context().deviceRequest().output().eReceipt();
        final EReceiptRequest eReceiptRequest = new EReceiptRequest(openeReceipt.url(), openeReceipt.status());
        context().delegate().eReceipt(eReceiptRequest);
    }

    /**
     * Hands over the e-journal XML stored in PROCESSING_E_JOURNAL_OUTPUT unchanged.
     */
    protected void handleStoreEJournal() {
        final String eJournalXml = context().eJournal();
        context().delegate().storeEJournal(eJournalXml);
    }

    /**
     * Journal lines come from PROCESSING_JOURNAL_PRINTER_OUTPUT and are converted to the core
     * text-line type before printing.
     */
    protected void handlePrintJournalReceipt() {
        final PaymentReceipt journalReceipt = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().journalReceipt())).build();
        context().delegate().printJournalReceipt(journalReceipt);
    }

    protected void handlePrintMerchantReceipt() {
        // Merchant lines stored in PROCESSING_MERCHANT_RECEIPT_PRINTER are printed together with
        // the signature request on the delegate.
        final PaymentReceipt merchantReceiptWithSignature = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().merchantReceipt())).build();
        context().delegate().printMerchantReceiptAndSignature(merchantReceiptWithSignature);
    }

    protected void handlePrintCustomerReceipt() {
        final PaymentReceipt.PaymentReceiptBuilder customerReceiptBuilder = PaymentReceipt.builder();
        // Logo and barcode are attached only when both the bitmap and its bitmap data were
        // received; otherwise the receipt carries text only.
        if (context().logoBitmap() != null && context().logoBitmap().bitmapData() != null) {
            customerReceiptBuilder.logo(new Logo(context().logoBitmap().name(),
                    context().logoBitmap().bitmapData().bitmapData(), context().logoBitmap().bitmapData().bitmapHash()));
        }
        if (context().barcodeBitmap() != null && context().barcodeBitmap().bitmapData() != null) {
            customerReceiptBuilder.barcode(new Barcode(context().barcodeBitmap().barcodeType(),
                    context().barcodeBitmap().barcodeNr(), context().barcodeBitmap().bitmapData().bitmapData(),
                    context().barcodeBitmap().bitmapData().bitmapHash()));
        }
        final PaymentReceipt customerReceiptWithSignature = customerReceiptBuilder
                .formattedTextLines(convertTextlines(context().customerReceipt()))
                .printingRequired(context().printCustomerReceipt()).build();
        context().delegate().printCustomerReceiptAndSignature(customerReceiptWithSignature);
    }

    protected void handlePrintDccOffer() {
        // DCC offer lines come from the context, so this needs handleProcessDccOffer to have
        // stored them first.
        final PaymentReceipt dccOffer = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().dccOffer())).build();
        context().delegate().printDccOffer(dccOffer);
    }

    protected List<eu.elnerex.mapi.core.payment.TextLine> convertTextlines(
            final List<eu.elnerex.mapi.opi.nl.transfer_objects.TextLine> textLines) {
        // A null input list yields an empty list, not null, so the receipt builders always get a
        // list.
        List<eu.elnerex.mapi.core.payment.TextLine> formattedTextLines = new ArrayList<>();
        if (textLines != null) {
            for (eu.elnerex.mapi.opi.nl.transfer_objects.TextLine textLine : textLines) {
                eu.elnerex.mapi.core.payment.TextLine formattedTextLine =
                        new eu.elnerex.mapi.core.payment.TextLine(textLine.text(),
                                TextlineFormatting.findByValue(textLine.height()),
                                TextlineFormatting.findByValue(textLine.width()), textLine.menuItem());
                formattedTextLines.add(formattedTextLine);
            }
        }
        return formattedTextLines;
    }

    protected void handleReturningResult() {
        final AbstractResponse serviceResponse = context().serviceResponse();
        // The overall result type picks the converter. The casts are unchecked, but the response
        // was parsed as getServiceResponseClass() in handleServiceResponse.
        final Result result = OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())
                ? convertServiceResponseToSuccessResult((R) serviceResponse)
                : convertServiceResponseToFailureResult((R) serviceResponse);

        // Both base converters return null, so onResult receives null unless a subclass overrides
        // the converter that applies.
        context().delegate().onResult(result);

        nextState(STOPPING_STATE_MACHINE);
    }

    /**
     * Every incoming message re-enters the machine through this callback, independent of the state
     * it is currently in.
     */
    private void registerInternalOpiMessageListener() {
        AbstractOpiNlStateMachine<S, R> machine = this;
        communicationDelegate.newMessage(new OpiCommunicationDelegate.MessageCallback() {
            @Override
            public void message(byte[] bytes) {
                // The bytes are stored before the analysis state is requested, because that state
                // reads them back from the context.
                context().newTerminalMessage(bytes);
                machine.nextState(ANALYSING_NEW_TERMINAL_MESSAGE);
            }
        });
    }

    /**
     * Sending the response is requested before waiting, so the reply goes out before the machine
     * waits for the next terminal message.
     */
    protected void handleDeviceRequest() {
        nextState(SENDING_DEVICE_RESPONSE);
        nextState(WAITING_FOR_TERMINAL_ANWSER);
    }

    protected void handleDisplayCashier() {
        // All non-null text lines are joined into one string, so the display gets a single-element
        // list.
        final Optional<String> cashierMessage = processCashierDisplayOutputDeviceRequest();
        if (cashierMessage.isPresent()) {
            // if no delegate exists for this Payment we use the callback from TokenDelegate
            if (context().delegate() != null) {
                context().delegate().showTerminalOutput(Collections.singletonList(cashierMessage.get()));
            } else if (context().tokenServiceDelegate() != null) {
                context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(cashierMessage.get()));
            }
        }
    }

    protected void handleCustomerDisplay() {
        // Main and sub text are passed only when the request reports customer display output;
        // either one is null when it is absent.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().delegate().showOnCustomerDisplay(this.customerDisplayMainText(), this.customerDisplaySubText());
        }
    }

    protected MainTextRequest customerDisplayMainText() {
        final Output output = context().deviceRequest().output();
        // Returns null when the output carries no main text.
        if (output.mainText() != null) {
            return new MainTextRequest(output.mainText().text(), output.mainText().textID(),
                    output.mainText().languageCode());
        } else {
            return null;
        }
    }

    protected DisplayTextRequest customerDisplaySubText() {
        final Output output = context().deviceRequest().output();
        // Returns null when the output carries no sub text.
        if (output.subText() != null) {
            return new DisplayTextRequest(output.subText().text());
        } else {
            return null;
        }
    }

    protected void handleServiceResponse() {
        // The message text is parsed into the subclass's response type, which later feeds the
        // signature decisions and the Result conversion.
        final R serviceResponse = xmlMapper.convertToInstance(context().newTerminalMessageText(),
                getServiceResponseClass());
        context().serviceResponse(serviceResponse);

        // Receipt printing is requested before identification or signature, so stored receipts are
        // handled first.
        nextState(PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);

        if (this.requestCustomerIdentification(serviceResponse)) {
            nextState(ASKING_CUSTOMER_IDENTIFICATION);
        } else {
            nextState(ASKING_SIGNATURE);
        }
    }

    protected void handleSuccessDeviceResponse() {
        DeviceRequest request = context().deviceRequest();
        // The reply echoes the requestId of the device request, and includes an output element
        // only when the request had one, reporting SUCCESS for its target.
        DeviceResponse response = DeviceResponse.builder().requestType(RequestType.OUTPUT.value())
                .output(request.output() == null ? null
                        : DeviceResponse.buildOutput(request.output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(request.requestId()).workstationId(workstationId)
                .overallResult(OverallResultType.SUCCESS.value()).build();
        final String xmlResponse = xmlMapper.convertToString(response);
        log(LogLevel.TRACE, xmlResponse);
        communicationDelegate.write(xmlResponse.getBytes(characterEncoding));
    }

    protected void handleFailureDeviceResponse() {
        DeviceRequest request = context().deviceRequest();
        // Unlike the success variant, this dereferences request.output() unconditionally, so it
        // requires an output element.
        DeviceResponse response = DeviceResponse.builder().requestType(RequestType.OUTPUT.value())
                .output(
                        DeviceResponse.buildOutput(request.output().outDeviceTarget(), OutResultType.FAILURE))
                .requestId(request.requestId()).workstationId(workstationId())
                .overallResult(OverallResultType.FAILURE.value()).build();
        final String xmlResponse = this.xmlMapper.convertToString(response);
        log(LogLevel.TRACE, xmlResponse);
        communicationDelegate.write(xmlResponse.getBytes(characterEncoding));
    }

    private void sendAbortInputDeviceResponse() {
        DeviceRequest request = context().deviceRequest();
        // The input part marks the cashier abort, while the overall result is still SUCCESS and
        // the output target is echoed when present.
        DeviceResponse response = DeviceResponse.builder().requestType(RequestType.INPUT.value())
                .input(DeviceResponse.buildAbortInput())
                .output(request.output() == null ? null
                        : DeviceResponse.buildOutput(request.output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId()).workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value()).build();
        final String xmlResponse = xmlMapper.convertToString(response);
        log(LogLevel.TRACE, xmlResponse);
        communicationDelegate.write(xmlResponse.getBytes(characterEncoding));
    }

    protected <T> void sendInputDeviceResponse(T value) {
        DeviceRequest request = context().deviceRequest();
        DeviceResponse response = DeviceResponse.builder().requestType(RequestType.INPUT.value())
                .input(DeviceResponse.buildInput(value, request.input().command().command()))
                .output(request.output() == null ? null
                        : DeviceResponse.buildOutput(request.output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId()).workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value()).build();
        final String xmlResponse = xmlMapper.convertToString(response);
        log(LogLevel.TRACE, xmlResponse);
        communicationDelegate.write(xmlResponse.getBytes(characterEncoding));
    }

    protected Optional<String> processCashierDisplayOutputDeviceRequest() {

        // Each non-null line is trimmed and followed by a newline. For example, " PIN ", null and
        // "OK" give "PIN\nOK\n", and a single blank line gives "\n", which still counts as
        // present.
        StringBuilder sb = new StringBuilder();
        if (context().deviceRequest().output() != null && context().deviceRequest().output().textLines() != null) {
            for (eu.elnerex.mapi.opi.nl.transfer_objects.TextLine textline : context().deviceRequest().output()
                    .textLines()) {
                if (textline.text() != null) {
                    sb.append(textline.text().trim()).append("\n");
                }
            }
        }

        // Optional.empty is returned only when there was no output, no lines, or every line's text
        // was null.
        return (sb.length() > 0) ? Optional.of(sb.toString()) : Optional.empty();
    }

    public void log(LogLevel logLevel, String message) {
        // Messages are dropped silently when no logger was configured.
        if (notNull(logger)) {
            logger.log(logLevel, message);
        }
    }

    protected void handleProcessPrinterAndJournalOutputDeviceRequest() {
        // Any positive copy count means printing is required: receiptCopies 0 gives false and 2
        // gives true.
        final boolean printCustomerReceipt = context().deviceRequest().output().receiptCopies() > 0;
        context().customerReceipt(context().deviceRequest().output().textLines());
        context().printCustomerReceipt(printCustomerReceipt);
        // Logo and barcode overwrite the context values only when this request carries them, so
        // earlier ones are kept otherwise.
        if (context().deviceRequest().output().logoBitmap() != null) {
            context().logoBitmap(context().deviceRequest().output().logoBitmap());
        }

        if (context().deviceRequest().output().barcodeBitmap() != null) {
            context().barcodeBitmap(context().deviceRequest().output().barcodeBitmap());
        }

        // in a SubMenuStateMachine we show the customer receipt directly
        if (this instanceof SubMenuStateMachine) {
            // Only in a SubMenuStateMachine is the customer receipt printed here right away; other
            // machines print it in PRINTING_RECEIPTS_AND_STORING_E_JOURNAL.
            if (notNull(context().customerReceipt()))
                this.handlePrintCustomerReceipt();
        }
    }

    protected void handleProcessDccOffer() {
        // The offer lines are stored, which also makes PRINTING_RECEIPTS_AND_STORING_E_JOURNAL
        // request PRINTING_DCC_OFFER later, and they are printed immediately as well.
        context().dccOffer(context().deviceRequest().output().textLines());
        handlePrintDccOffer();
    }

    /**
     * Hook returning null unless overridden; called from handleReturningResult when the overall
     * result is not SUCCESS.
     */
    protected Result convertServiceResponseToFailureResult(R response) {
        return null;
    }

    /**
     * Hook returning null unless overridden; called from handleReturningResult when the overall
     * result is SUCCESS.
     */
    protected Result convertServiceResponseToSuccessResult(R response) {
        return null;
    }

    /**
     * The class handleServiceResponse parses the terminal's reply into.
     */
    protected abstract Class<R> getServiceResponseClass();

    /**
     * Called in SENDING_SERVICE_REQUEST; the returned request must carry the requestId that
     * replies are matched against.
     */
    protected abstract AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context);

    /**
     * Consulted in ASKING_SIGNATURE only when requestMerchantSignature returned false.
     */
    protected abstract boolean requestCustomerSignature(R response);

    /**
     * Consulted first in ASKING_SIGNATURE; true sends the machine to the merchant signature.
     */
    protected abstract boolean requestMerchantSignature(R response);

    /**
     * Decides in handleServiceResponse whether identification is asked before the signature step.
     */
    protected abstract boolean requestCustomerIdentification(R response);

    /**
     * Empty hook; delivery-box output gets no device response from PROCESSING_DEVICE_REQUEST, so
     * any reply must come from an override.
     */
    protected void processDeliveryBoxOutput() {
    }

    /**
     * Each setter writes into the machine under construction and returns the concrete builder type
     * B, so calls can be chained in any order before building.
     */
    private static abstract class Builder<S extends AbstractOpiNlStateMachine<S, R>, B extends Builder<S, B, R>,
            R extends AbstractResponse> extends AbstractBuilder<S> {


        public B characterEncoding(Charset characterEncoding) {
            construction.characterEncoding = characterEncoding;
            return (B) this;
        }

        /**
         * Installs a new SimpleXmlMapper; the overload below takes any XmlMapper instead.
         */
        public B xmlMapper() {
            construction.xmlMapper = new SimpleXmlMapper();
            return (B) this;
        }

        public B xmlMapper(XmlMapper xmlMapper) {
            construction.xmlMapper = xmlMapper;
            return (B) this;
        }

        /**
         * The delegate set here carries every outgoing write and the incoming-message listener.
         */
        public B opiCommunicationDelegate(OpiCommunicationDelegate delegate) {
            construction.communicationDelegate = delegate;
            return (B) this;
        }

        public B socketManager(OpiConnectionManager manager) {
            construction.socketManager = manager;
            return (B) this;
        }

        /**
         * The cast to the outer class is needed because private fields are not members of a type
         * variable such as S.
         */
        public B workstationId(String workstationId) {
            ((AbstractOpiNlStateMachine<S, R>) construction).workstationId = workstationId;
            return (B) this;
        }

        public B logger(Logger logger) {
            ((AbstractOpiNlStateMachine<S, R>) construction).logger = logger;
            return (B) this;
        }

        /**
         * Language and terminal go into the context rather than into fields of the machine.
         */
        public B languageCode(LanguageCode languageCode) {
            construction.context().languageCode(languageCode);
            return (B) this;
        }

        public B terminal(ExternalTerminal terminal) {
            construction.context().terminal(terminal);
            return (B) this;
        }
    }

    public static abstract class AbstractTokenFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractTokenFlowBuilder<S, B, R>,
            R extends AbstractResponse> extends Builder<S, B, R> {

        /**
         * Sets only the token delegate and no Delegate, which is why handleDisplayCashier falls
         * back to the token delegate.
         */
        public B initialiseAsTokenFlow(TokenDelegate tokenDelegate) {
            construction.context().tokenServiceDelegate(tokenDelegate);
            return (B) this;
        }
    }

    public static abstract class AbstractPaymentFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractPaymentFlowBuilder<S, B, R>,
            R extends AbstractResponse> extends Builder<S, B, R> {

        /**
         * Sets both the payment and the Delegate that receives prompts, receipts and the result.
         */
        public B initialiseAsPaymentFlow(Payment payment, Delegate delegate) {
            construction.context().payment(payment);
            construction.context().delegate(delegate);

            return (B) this;
        }
    }

    public static abstract class AbstractAdministrationFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>,
            B extends AbstractAdministrationFlowBuilder<S, B, R>, R extends AbstractResponse> extends Builder<S, B, R> {
        /**
         * Sets only the Delegate; no payment is stored in the context.
         */
        public B initialiseAsAdministrationFlow(Delegate delegate) {
            construction.context().delegate(delegate);
            return (B) this;
        }
    }
}
