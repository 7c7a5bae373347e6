/*
 * Starts payments, card reads, payments after a card read and aborts on a terminal. Each runs on
 * its own named background thread, which builds a state machine from the serializer and an
 * OpiService obtained from opiServiceFactory. Public entry points log an INITIATED event, check
 * three static volatile flags shared by every instance, set the relevant flag and return at once;
 * outcomes reach the caller only through the delegate. Worker threads clear the flags when their
 * state machine returns, and an abort thread also clears paymentAfterCardActive.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;
import eu.elnerex.mapi.opi.api.payment.request.Payment;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.machine.AbortStateMachine;
import eu.elnerex.mapi.opi.de.payment.machine.PaymentStateMachine;

import hidden.net.jcip.annotations.NotThreadSafe;
import hidden.org.apache.commons.lang3.StringUtils;

/**
 * Callers must coordinate their own access; the only cross-thread coordination is the volatile
 * flags, whose check and set are separate steps.
 */
@NotThreadSafe
public class PaymentService extends BaseService implements OpiPaymentApi {

    /**
     * Created lazily by instance() with the default constructor; instances made directly are not
     * stored here.
     */
    private static PaymentService instance;
    /**
     * Set by payment and initiatePayment before their thread starts, and cleared in that thread's
     * finally block; paymentAfterCardRead and the abort overloads read it.
     */
    private static volatile boolean paymentActive = false;
    /**
     * Set by paymentAfterCardRead, and cleared when its thread returns or when an abort thread
     * finishes.
     */
    private static volatile boolean paymentAfterCardActive = false;
    /**
     * Set by the abort overloads and cleared by the abort thread; a card read thread also clears
     * it when readCard returns.
     */
    private static volatile boolean abortActive = false;
    /**
     * Supplies each state machine's OpiService via forTerminalCached, together with the
     * socketFactory inherited from BaseService.
     */
    private final OpiServiceFactory opiServiceFactory;

    public PaymentService() {
        super(XmlSerializer.instance());
        opiServiceFactory = new OpiServiceFactoryImpl();
    }

    /**
     * Passes the same terminalClientFactory to BaseService and to the factory.
     */
    public PaymentService(SocketFactory socketFactory, TerminalClientFactory terminalClientFactory) {
        super(XmlSerializer.instance(), socketFactory, terminalClientFactory);
        opiServiceFactory = new OpiServiceFactoryImpl(terminalClientFactory);
    }

    public static PaymentService instance() {
        if (instance == null) {
            instance = new PaymentService();
        }
        return instance;
    }

    @Override
    public void payment(ExternalTerminal terminal, Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate) {
        // Forwards with the card circuit and socket mode taken from the payment itself.
        payment(terminal, payment, payment.cardCircuit(), delegate, payment.socketMode());
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        // Routes to initiatePayment, which applies the same checks as payment but accepts the core
        // delegate type.
        initiatePayment(terminal, payment, payment.cardCircuit(), delegate, payment.socketMode());
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // Handled exactly like abort, with the same flag checks and abort thread.
        abort(terminal, delegate);
    }

    @Override
    public void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate) {
        abort(terminal, delegate);
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate, SocketMode socketMode) {
        // No card circuit is chosen; null is passed on to the state machine.
        payment(terminal, payment, null, delegate, socketMode);
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, PaymentDelegate delegate) {
        // Defaults to no card circuit and SocketMode.SINGLE.
        payment(terminal, payment, null, delegate, SocketMode.SINGLE);
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate) {
        payment(terminal, payment, cardCircuit, delegate, SocketMode.SINGLE);
    }

    @Override
    public void payment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate, SocketMode socketMode) {
        // The transaction type is the payment type's name with underscores turned into spaces;
        // split drops empty pieces, so A__B becomes A B. The event is logged even when the call is
        // then refused.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        // Only LOCAL terminals are refused while a payment runs. Other access types start another
        // payment on the same shared flag, and whichever thread ends first clears it.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }
        // A true result from checkAmountNotNullAndPositive rejects the request with
        // AMOUNT_REQUIRED before any flag is set or thread started.
        if (payment.checkAmountNotNullAndPositive()) {
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.AMOUNT_REQUIRED));
            return;
        }
        // Set on the caller's thread before start, so a second LOCAL call made right after this
        // one is already refused.
        paymentActive = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The OpiService lookup and the whole payment run on the worker thread;
                    // exceptions here end that thread, not the caller.
                    final PaymentStateMachine stateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
                    stateMachine.startPayment(payment, cardCircuit, delegate, socketMode);
                } finally {
                    paymentActive = false;
                }
            }
        });
        thread.setName("[Thread: Payment]");
        thread.start();
    }

    /**
     * Same checks, flag and worker thread as the five-argument payment, for the core
     * PaymentDelegate type.
     */
    public void initiatePayment(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, CardCircuit cardCircuit, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate, SocketMode socketMode) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && paymentActive) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }
        if (payment.checkAmountNotNullAndPositive()) {
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.AMOUNT_REQUIRED));
            return;
        }
        paymentActive = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PaymentStateMachine stateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
                    stateMachine.startPayment(payment, cardCircuit, delegate, socketMode);
                } finally {
                    paymentActive = false;
                }
            }
        });
        thread.setName("[Thread: Payment]");
        thread.start();
    }

    /**
     * No flag is checked or set before reading, so a card read can overlap any other flow. Unlike
     * payment, the state machine is built on the caller's thread.
     */
    public void cardRead(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.CardReadDelegate cardReadDelegate, CardReadRequest cardReadRequest) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card read")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());
        CardReadStateMachine stateMachine = new CardReadStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal, cardReadRequest);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stateMachine.readCard(cardReadDelegate);
                // Clears abortActive once readCard returns normally; an exception skips this.
                abortActive = false;
            }
        });
        thread.setName("[Thread: Card Read]");
        thread.start();
    }

    /**
     * Runs a payment straight through directlyStartPayment, without the amount check that payment
     * applies.
     */
    public void paymentAfterCardRead(ExternalTerminal terminal, eu.elnerex.mapi.core.payment.Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(StringUtils.join(StringUtils.split(payment.type().toString(), '_'), ' '))
                .protocol(terminal.terminalType().toString())
                .transaction_status(LogStatus.INITIATED)
                .type(LogType.TRANSACTION).build());

        // The busy check applies only when the terminal has no communication delegate; with one,
        // the call proceeds even while another payment runs.
        if (terminal.communicationDelegate() == null && (paymentAfterCardActive || paymentActive)) {
            primaryFlowAlreadyHappening(delegate);
            return;
        }
        paymentAfterCardActive = true;
        // Built on the caller's thread, unlike in payment.
        final PaymentStateMachine stateMachine = new PaymentStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stateMachine.directlyStartPayment(payment, delegate);
                // Cleared only after directlyStartPayment returns normally.
                paymentAfterCardActive = false;
            }
        });
        thread.setName("[Thread: Payment After CardRead]");
        thread.start();
    }

    @Override
    public void abort(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());

        // The logger is marked as aborted by the merchant before the checks, so a refused abort
        // still sets it.
        ElkLogger.instance().setAbortByMerchant(true);
        // This overload checks the flags for every access type. A payment or a payment after card
        // read must be running.
        if (!paymentActive && !paymentAfterCardActive) {
            notAFlowHappening(delegate);
            return;
        }
        // Only one abort thread runs at a time; a second call gets
        // SECONDARY_FLOW_ALREADY_HAPPENING.
        if (abortActive) {
            secondaryFlowAlreadyHappening(delegate);
            return;
        }
        // Set before the thread starts, so an abort arriving after this call returns sees it.
        abortActive = true;
        final AbortStateMachine stateMachine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stateMachine.abort(delegate);
                // After the abort completes, both the abort flag and the card-read payment flag
                // are cleared; paymentActive is left to the payment thread's own finally block.
                abortActive = false;
                paymentAfterCardActive = false;
            }
        });
        thread.setName("[Thread: Abort]");
        thread.start();
    }

    @Override
    public void abort(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION).build());

        ElkLogger.instance().setAbortByMerchant(true);
        // Both checks apply only to LOCAL terminals. For a terminal with any other access type an
        // abort always starts, even with no payment running and another abort active.
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && !paymentActive && !paymentAfterCardActive) {
            notAFlowHappening(delegate);
            return;
        }
        if (TerminalAccessedBy.LOCAL.equals(terminal.terminalAccessedBy()) && abortActive) {
            secondaryFlowAlreadyHappening(delegate);
            return;
        }
        abortActive = true;
        final AbortStateMachine stateMachine = new AbortStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stateMachine.abort(delegate);
                abortActive = false;
                paymentAfterCardActive = false;
            }
        });
        thread.setName("[Thread: Abort]");
        thread.start();
    }

    /**
     * Each error helper reports twice through the delegate's two onError overloads: first the bare
     * MAPIError, then the same code wrapped in an Error result.
     */
    private void notAFlowHappening(TerminalDelegate to) {
        to.onError(MAPIError.NOT_A_FLOW_HAPPENING);
        to.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    private void notAFlowHappening(eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate to) {
        to.onError(MAPIError.NOT_A_FLOW_HAPPENING);
        to.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
    }

    /**
     * Used when a payment or a payment after card read is refused because one is already running.
     */
    private void primaryFlowAlreadyHappening(eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate to) {
        to.onError(MAPIError.FLOW_ALREADY_HAPPENING);
        to.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FLOW_ALREADY_HAPPENING));
    }

    /**
     * Used by the abort overloads when an abort is already active.
     */
    private void secondaryFlowAlreadyHappening(TerminalDelegate to) {
        to.onError(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING);
        to.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.SECONDARY_FLOW_ALREADY_HAPPENING));
    }
}
