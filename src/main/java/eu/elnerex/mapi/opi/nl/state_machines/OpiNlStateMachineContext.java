/*
 * Holds the mutable state that one OPI NL state machine run shares across its steps, typed by the
 * service response R that the run ends with. Fluent setters assign a field and return the same
 * instance for chaining, and plain getters read the field back. posData() and privateData() are
 * derived: each call builds a new object from the language code and terminal settings held here,
 * so the values a caller adds to the result do not leak into later calls. The terminal and
 * language code must therefore be set before either is read.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.BarcodeBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.LogoBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import hidden.org.apache.commons.lang3.ObjectUtils;

import java.util.List;

public class OpiNlStateMachineContext<R extends AbstractResponse> {

    private Payment payment;
    private String requestId;
    private Delegate delegate;
    private TokenDelegate tokenServiceDelegate;
    private PosData posData;
    private String workstationId;
    /**
     * Kept apart from newTerminalMessageText; the two are set and read independently and nothing
     * here converts one into the other.
     */
    private byte[] newTerminalMessage;
    private String newTerminalMessageText;
    private DeviceRequest deviceRequest;
    private DeviceResponse deviceResponse;
    private LanguageCode languageCode;
    private List<TextLine> customerReceipt;
    private List<TextLine> merchantReceipt;
    private List<TextLine> journalReceipt;
    private List<TextLine> dccOffer;
    private String eJournal;
    private ExternalTerminal terminal;
    private LogoBitmap logoBitmap;
    private BarcodeBitmap barcodeBitmap;
    /**
     * Primitive, so it reads false until the setter is called.
     */
    private boolean printCustomerReceipt;
    /**
     * Typed by R so that each state machine reads back its own response class without a cast.
     */
    private R serviceResponse;


    public OpiNlStateMachineContext<R> barcodeBitmap(BarcodeBitmap barcodeBitmap) {
        this.barcodeBitmap = barcodeBitmap;
        return this;
    }

    public OpiNlStateMachineContext<R> customerReceipt(List<TextLine> customerReceipt) {
        this.customerReceipt = customerReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> dccOffer(List<TextLine> dccOffer) {
        this.dccOffer = dccOffer;
        return this;
    }

    public OpiNlStateMachineContext<R> delegate(Delegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public OpiNlStateMachineContext<R> deviceRequest(DeviceRequest deviceRequest) {
        this.deviceRequest = deviceRequest;
        return this;
    }

    public OpiNlStateMachineContext<R> deviceResponse(DeviceResponse deviceResponse) {
        this.deviceResponse = deviceResponse;
        return this;
    }

    public OpiNlStateMachineContext<R> eJournal(String eJournal) {
        this.eJournal = eJournal;
        return this;
    }

    public OpiNlStateMachineContext<R> journalReceipt(List<TextLine> journalReceipt) {
        this.journalReceipt = journalReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> languageCode(LanguageCode languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public OpiNlStateMachineContext<R> logoBitmap(LogoBitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
        return this;
    }

    public OpiNlStateMachineContext<R> merchantReceipt(List<TextLine> merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> newTerminalMessage(byte[] newTerminalMessage) {
        this.newTerminalMessage = newTerminalMessage;
        return this;
    }

    public OpiNlStateMachineContext<R> newTerminalMessageText(String newTerminalMessageText) {
        this.newTerminalMessageText = newTerminalMessageText;
        return this;
    }

    public OpiNlStateMachineContext<R> posData(PosData posData) {
        this.posData = posData;
        return this;
    }

    public OpiNlStateMachineContext<R> printCustomerReceipt(boolean printCustomerReceipt) {
        this.printCustomerReceipt = printCustomerReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> requestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public OpiNlStateMachineContext<R> serviceResponse(R serviceResponse) {
        this.serviceResponse = serviceResponse;
        return this;
    }

    public OpiNlStateMachineContext<R> terminal(ExternalTerminal terminal) {
        this.terminal = terminal;
        return this;
    }

    public OpiNlStateMachineContext<R> tokenServiceDelegate(TokenDelegate tokenServiceDelegate) {
        this.tokenServiceDelegate = tokenServiceDelegate;
        return this;
    }

    public OpiNlStateMachineContext<R> workstationId(String workstationId) {
        this.workstationId = workstationId;
        return this;
    }

    public Payment payment() {
        return payment;
    }

    public Delegate delegate() {
        return delegate;
    }

    public TokenDelegate tokenServiceDelegate() {
        return tokenServiceDelegate;
    }

    public String requestId() {
        return requestId;
    }

    public String workstationId() {
        return workstationId;
    }

    public byte[] newTerminalMessage() {
        return newTerminalMessage;
    }

    public String newTerminalMessageText() {
        return newTerminalMessageText;
    }

    public DeviceRequest deviceRequest() {
        return deviceRequest;
    }

    public DeviceResponse deviceResponse() {
        return deviceResponse;
    }

    public R serviceResponse() {
        return serviceResponse;
    }

    public LanguageCode languageCode() {
        return languageCode;
    }

    public ExternalTerminal terminal() {
        return terminal;
    }

    public List<TextLine> customerReceipt() {
        return customerReceipt;
    }

    public List<TextLine> merchantReceipt() {
        return merchantReceipt;
    }

    public List<TextLine> journalReceipt() {
        return journalReceipt;
    }

    public List<TextLine> dccOffer() {
        return dccOffer;
    }

    public String eJournal() {
        return eJournal;
    }

    public LogoBitmap logoBitmap() {
        return logoBitmap;
    }

    public BarcodeBitmap barcodeBitmap() {
        return barcodeBitmap;
    }

    public boolean printCustomerReceipt() {
        return printCustomerReceipt;
    }

    /**
     * Returns the raw context type, so calls chained after it no longer see R.
     */
    public OpiNlStateMachineContext payment(Payment payment) {
        this.payment = payment;
        return this;
    }

    public PosData posData() {
        // Replaces the stored field on every call, so a PosData passed to the posData setter is
        // overwritten the next time this getter runs.
        posData = new PosData();

        // The language code is left unset when none is known, rather than given a default.
        if (languageCode != null) {
            posData.languageCode(languageCode.value());
        }

        if (terminal != null) {
            // Copies the terminal's own preference, which the Mifare branch below, or a caller
            // such as card validation, may still force to true.
            posData.requestTransactionInformation(terminal.requestTransactionInformation());
        }

        // The printer status is sent only when the terminal reports one, since value() is called
        // on it.
        if (terminal != null && terminal.printerStatus() != null) {
            posData.printerStatus(terminal.printerStatus().value());
        }

        // Mifare support adds the flexo block and forces transaction information; for a terminal
        // with requestTransactionInformation false and supportMifareCards true, the result carries
        // true.
        if (terminal != null && terminal.supportMifareCards()) {
            posData.includeFlexo(true);
            posData.requestTransactionInformation(true);
        }

        return posData;
    }

    /**
     * Returns the builder unbuilt, so a caller can add more private data before calling build.
     */
    public PrivateData.PrivateDataBuilder privateData() {
        PrivateData.PrivateDataBuilder privateData = PrivateData.builder();

        // ObjectUtils.isNotEmpty rejects a null terminal and a null or empty address, so an email
        // address is only sent when one is actually configured; the customer address below follows
        // the same rule.
        if(ObjectUtils.isNotEmpty(terminal) && ObjectUtils.isNotEmpty(terminal.merchantEmailAddress())) {
            privateData.merchantEmailAddress(terminal.merchantEmailAddress());
        }

        if(ObjectUtils.isNotEmpty(terminal) && ObjectUtils.isNotEmpty(terminal.customerEmailAddress())) {
            privateData.customerEmailAddress(terminal.customerEmailAddress());
        }

        return privateData;
    }
}
