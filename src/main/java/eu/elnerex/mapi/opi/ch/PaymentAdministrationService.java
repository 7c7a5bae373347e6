/*
 * Runs administration flows against an OPI terminal: reprinting the last ticket, recovering a
 * payment by request id, a transaction overview for a shift, and period closing. Each public call
 * logs an INITIATED event, gets an OpiConnectionManager for the OPI_NL dialect, builds a state
 * machine and hands it, with the executor, to the StateMachineManager; results reach the caller's
 * TerminalDelegate. Recovery chains two flows: it repeats the last message, compares that
 * message's request id with the one asked for, then reprints the ticket and reports the first
 * result. All calls on one instance share the executor, both managers and the recovery proxy
 * field.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.SameThreadExecutorService;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.ReconciliationStateMachine;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaymentAdministrationService implements TerminalApi {
    /**
     * Each recoverPayment call overwrites this field. The proxy's callbacks use their own captured
     * state, not this field.
     */
    private TerminalDelegate proxyTerminalDelegate;
    /**
     * Created on the first instance() call and reused after that; the public constructors make
     * separate instances.
     */
    private static PaymentAdministrationService instance;
    /**
     * T2 timeout of 120 000 ms, i.e. two minutes, used whenever this class creates the
     * communication delegate itself.
     */
    private final long DEFAULT_T2_TIMEOUT_IN_MILLISECONDS = 120_000;
    private final StateMachineManager stateMachineManager;
    private final ConnectionManager connectionManager;
    /**
     * Passed to the connection manager, every result delegate and the state machine manager. The
     * default constructor makes a pool with one thread.
     */
    private ExecutorService executorService;

    public PaymentAdministrationService() {
        this.stateMachineManager = new StateMachineManager();
        this.connectionManager = new ConnectionManager();
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Dev constructor to allow using the same thread as the caller thread
     * by passing sameThread=true
     */
    public PaymentAdministrationService(boolean sameThread) {
        this.stateMachineManager = new StateMachineManager();
        this.connectionManager = new ConnectionManager();
        // With sameThread true, a SameThreadExecutorService replaces the one-thread pool in every
        // place this executor is passed.
        if (sameThread)
            this.executorService = new SameThreadExecutorService();
        else
            this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Lazily created shared instance
     */
    public static PaymentAdministrationService instance() {
        // The default constructor, and with it the one-thread pool, runs only when instance() is
        // first called.
        if (instance == null)
            instance = new PaymentAdministrationService();
        return instance;
    }

    /*
     * API
     */

    /**
     * @param externalTerminal identifying the terminal that handles the transaction
     * @param delegate Delegate to handle results from the transaction
     */
    public void retrieveLastTicket(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        returnLastTicket(externalTerminal, delegate);
    }

    /**
     *
     * @param externalTerminal identifying the terminal that handles the transaction
     * @param requestId the id of the request that the MPASDK needs to recover
     * @param delegate Delegate to handle results from the transaction
     */
    public void recoverPayment(final ExternalTerminal externalTerminal, final String requestId, final TerminalDelegate delegate) {
         doRecoverPayment(externalTerminal, requestId, delegate);
    }

    /**
     * Retrieve data of the current shift
     * @param externalTerminal identifying the terminal that handles the transaction
     * @param delegate Delegate to handle results from the transaction
     */
    public void transactionOverview(final ExternalTerminal externalTerminal, final TerminalDelegate delegate) {
            // This is logged before the shift number check, so a request rejected below still
            // leaves an INITIATED entry.
            LogRequest elkRequest = LogRequest.builder()
                    .terminal_action_type("transaction overview")
                    .protocol(externalTerminal.terminalType().toString())
                    .terminal_action_status(LogStatus.INITIATED)
                    .type(LogType.TERMINAL_ACTION)
                    .build();
            ElkLogger.instance().log(elkRequest);
        // Without a shift number the terminal is never contacted, and the delegate gets
        // SHIFTNUMBER_REQUIRED at once.
        if (externalTerminal.shiftNumber() != null) {
            returnGetTransactionOverview(externalTerminal, delegate);
        } else {
            delegate.onError(new Error(MAPIError.SHIFTNUMBER_REQUIRED));
        }

    }

    /**
     * Begin period closing of the active tenancy shift
     * @param externalTerminal identifying the terminal that handles the transaction
     * @param delegate Delegate to handle results from the transaction
     */
    public void periodClosing(final ExternalTerminal externalTerminal, final TerminalDelegate delegate) {
        LogRequest elkRequest = LogRequest.builder()
                .terminal_action_type("period closing")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build();
        ElkLogger.instance().log(elkRequest);
        try {
            // This is the same reconciliation as the transaction overview, with the closure flag
            // set. No shift number check is made here, so a null shift number goes on to the
            // builder.
            doReconciliation(externalTerminal, delegate, true);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during performing period closing: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            // An exception while building or starting the flow reaches the delegate through both
            // onError overloads: first with the bare MAPIError, then wrapped in an Error.
            delegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    /*
     * Private
     */

    private void returnLastTicket(final ExternalTerminal externalTerminal, final TerminalDelegate delegate) {
        LogRequest elkRequest = LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build();
        ElkLogger.instance().log(elkRequest);
        try {
            // The reprint runs with the delegate it is given. In a recovery that delegate is the
            // proxy, whose second reply ends the recovery.
            doReprintTicket(externalTerminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during the reprint ticket: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    private void doRecoverPayment(final ExternalTerminal externalTerminal, final String requestId, final TerminalDelegate delegate) {
        LogRequest elkRequest = LogRequest.builder()
                .terminal_action_type("recover payment")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build();
        ElkLogger.instance().log(elkRequest);

        // The proxy sits between the terminal replies and the caller, so the caller sees one
        // recovery result instead of two flows.
        TerminalDelegate proxyTerminalDelegate = proxyTerminalDelegate(externalTerminal, requestId, delegate);
        // returnLastMessage logs its own repeat last message event, so one recovery logs two
        // INITIATED entries.
        returnLastMessage(externalTerminal, proxyTerminalDelegate);
    }

    private void returnLastMessage(final ExternalTerminal externalTerminal, final TerminalDelegate delegate) {
        LogRequest elkRequest = LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build();
        ElkLogger.instance().log(elkRequest);
        try {
            doRepeatLastMessage(externalTerminal, delegate);
        } catch (Exception e) {
            MPALogging.log("Something went wrong during the reprint ticket: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    private void doRepeatLastMessage(final ExternalTerminal externalTerminal, final TerminalDelegate delegate) {
        OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OpiDialect.OPI_NL);
        // A communication delegate set on the terminal is used as is; otherwise one is made with
        // the two-minute T2 timeout.
        OpiCommunicationDelegate opiCommunicationDelegate = externalTerminal.communicationDelegate() != null? externalTerminal.communicationDelegate() : opiConnectionManager.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        
        // Unlike the ticket reprint below, this builder also gets the connection manager as its
        // socket manager.
        RepeatLastMessageOpiChStateMachine repeatLastMessageStateMachine = new RepeatLastMessageOpiChStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .socketManager(opiConnectionManager)
                .workstationId(Workstation.id(externalTerminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(externalTerminal)
                .xmlMapper()
                .build();

        // Each flow ends by handing the executor, state machine, connection manager and caller
        // delegate to startStateMachine, which decides how the run is scheduled.
        stateMachineManager.startStateMachine(executorService, repeatLastMessageStateMachine, opiConnectionManager, delegate);
    }

    private void doReprintTicket(final ExternalTerminal externalTerminal, final TerminalDelegate delegate) {
        OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OpiDialect.OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate = externalTerminal.communicationDelegate() != null? externalTerminal.communicationDelegate() : opiConnectionManager.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);

        TicketReprintOpiChStateMachine ticketReprintStateMachine = new TicketReprintOpiChStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(externalTerminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(externalTerminal)
                .xmlMapper()
                .build();

        stateMachineManager.startStateMachine(executorService, ticketReprintStateMachine, opiConnectionManager, delegate);
    }

    private void returnGetTransactionOverview(ExternalTerminal externalTerminal, TerminalDelegate delegate) {
        try {
            doReconciliation(externalTerminal, delegate, false);  // reconciliation without closure flag is a transaction overview (from a user perspective)
        } catch (Exception e) {
            MPALogging.log("Something went wrong during retrieving the transaction overview: " + e);
            delegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
            delegate.onError(new Error(MAPIError.TERMINAL_CONNECTION_LOST));
        }
    }

    private void doReconciliation(ExternalTerminal externalTerminal, TerminalDelegate delegate, boolean withClosure) {
        OpiConnectionManager opiConnectionManager = connectionManager.getConnectionManager(delegate, externalTerminal, executorService, OpiDialect.OPI_NL);
        ReconciliationStateMachine reconciliationStateMachine = new ReconciliationStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(opiConnectionManager.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS))
                .workstationId(Workstation.id())
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .withClosure(withClosure)  // reconciliation without closure flag refers to the getTransactionOverview flow
                .shiftNumber(externalTerminal.shiftNumber())
                .terminal(externalTerminal)
                .build();

        stateMachineManager.startStateMachine(executorService, reconciliationStateMachine, opiConnectionManager, delegate);
    }

    private TerminalDelegate proxyTerminalDelegate(final ExternalTerminal externalTerminal, final String paymentRequestId, final TerminalDelegate delegate) {
        // One-element array used as a mutable holder that the anonymous class can write to. It
        // stays null until the first reply, then holds the last-message result.
        final PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];
        // The proxy is also kept in the field, but the timer task uses the proxy of its own
        // recovery.
        proxyTerminalDelegate = new TerminalDelegate() {

            @Override
            public final void onPaymentAdministrationSuccess(final PaymentAdministrationResult result) {
                // Trace: for request id R, a last message carrying a PaymentResult with id R is
                // stored here and starts the reprint. The reprint's success then lands in the else
                // branch.
                if (paymentAdministrationResult[0] == null) {  // first reply is last message
                    paymentAdministrationResult[0] = result;
                    if (areRequestIdsEqual(result, paymentRequestId)) {
                        // Inside the TimerTask, this would refer to the task, so the proxy is
                        // captured here to receive the reprint replies.
                        final TerminalDelegate self = this;
                        // Each matching recovery creates a new Timer thread. The reprint starts
                        // 2000 ms later on that thread, not on the executor.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public final void run() {
                                // Cancelling inside the one-shot task lets the Timer's thread end
                                // once the task returns.
                                timer.cancel();
                                returnLastTicket(externalTerminal, self);
                            }
                        }, 2000);
                    } else {
                            // On a mismatch no reprint is made. The recovery is logged as
                            // completed with REQUEST_ID_NOT_EQUAL and the caller gets that error;
                            // the stored result stays set.
                            LogRequest elkRequest = LogRequest.builder()
                                    .terminal_action_type("recover payment")
                                    .protocol(externalTerminal.terminalType().toString())
                                    .terminal_action_result(MAPIError.REQUEST_ID_NOT_EQUAL.toString())
                                    .terminal_action_status(LogStatus.COMPLETED)
                                    .type(LogType.TERMINAL_ACTION)
                                    .build();
                            ElkLogger.instance().log(elkRequest);
                            delegate.onError(new Error(MAPIError.REQUEST_ID_NOT_EQUAL));
                    }
                } else {  // second reply is ticket reprint
                        LogRequest elkRequest = LogRequest.builder()
                                .terminal_action_type("recover payment")
                                .protocol(externalTerminal.terminalType().toString())
                                .terminal_action_result(result.state().toString())
                                .terminal_action_status(LogStatus.COMPLETED)
                                .type(LogType.TERMINAL_ACTION)
                                .build();
                        ElkLogger.instance().log(elkRequest);
                    // The caller receives the stored last-message result, not the reprint's. The
                    // reprint only supplies the state written to the log.
                    delegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public final void onError(final Error error) {
                    // Every error, from either flow, is logged as a completed recovery, with the
                    // error's result state, or FAILURE when it carries none.
                    LogRequest elkRequest = LogRequest.builder()
                            .terminal_action_type("recover payment")
                            .protocol(externalTerminal.terminalType().toString())
                            .terminal_action_result(error.result() != null ? error.result().state().toString() : ResultState.FAILURE.toString())
                            .terminal_action_status(LogStatus.COMPLETED)
                            .type(LogType.TERMINAL_ACTION)
                            .build();
                    ElkLogger.instance().log(elkRequest);
                // The last message is attached only if one was stored and the error carries a
                // PaymentAdministrationResult; otherwise the error is forwarded unchanged.
                if ((error.result()) != null && paymentAdministrationResult[0] != null && error.result() instanceof PaymentAdministrationResult) {
                    ((PaymentAdministrationResult)error.result()).result(paymentAdministrationResult[0]);  // include last known response in error
                }
                // The caller always gets the error, with or without the attached result.
                delegate.onError(error);
            }

            @Override
            public final void printCustomerReceiptAndSignature(final PaymentReceipt data) {
                // Receipt, journal and DCC callbacks pass straight through to the caller during
                // both flows.
                delegate.printCustomerReceiptAndSignature(data);
            }

            @Override
            public final void printDccOffer(final PaymentReceipt data) {
                delegate.printDccOffer(data);
            }

            @Override
            public final void printJournalReceipt(final PaymentReceipt data) {
                delegate.printJournalReceipt(data);
            }

            @Override
            public final void storeEJournal(final String eJournal) {
                delegate.storeEJournal(eJournal);
            }
        };

        return proxyTerminalDelegate;
    }

    /**
     * Called only for the first reply, so its answer decides whether the recovery goes on to the
     * reprint.
     */
    private boolean areRequestIdsEqual(PaymentAdministrationResult lastMessage, String paymentRequestId) {
        // A last message that does not wrap a PaymentResult, or a null request id on either
        // side, compares unequal.
        return lastMessage.result() instanceof PaymentResult && paymentRequestId != null
                && paymentRequestId.equals(((PaymentResult) lastMessage.result()).requestId());
    }
}
