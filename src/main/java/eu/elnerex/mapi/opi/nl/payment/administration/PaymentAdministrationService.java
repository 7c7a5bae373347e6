/*
 * Starts the OPI NL administrative flows: status, partial and full period closing, transaction
 * overview and Mifare UID reading. Each public call asks the ConnectionManager for an
 * OpiConnectionManager tied to the terminal, the caller's delegate and this instance's executor.
 * It then builds the matching state machine with a communication delegate, socket manager,
 * workstation id, logger, terminal and XML mapper, and hands the machine to the
 * StateMachineManager to start. Period closing and transaction overview share one reconciliation
 * path that differs only in the closure flag.
 */
package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.PartialReconciliationWithClosureStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine.ReadUIDStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StatusStateMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Administrative flows for OPI NL terminals: status, period closings, transaction overview and
 * Mifare UID reading. Each call opens its own connection, which closes when the flow ends; all
 * flows run one at a time on this instance's executor.
 */
public class PaymentAdministrationService implements TerminalApi {

    /**
     * T2 timeout of 120_000 ms when the terminal brings no communication delegate of its own.
     */
    private static final long DEFAULT_T2_TIMEOUT_IN_MILLISECONDS = 120_000;
    /**
     * Shared by every flow this instance starts; it creates each machine's logger and starts the
     * machine.
     */
    private final StateMachineManager stateMachineManager = new StateMachineManager();
    /**
     * Asked once per flow, through connection(), for the OpiConnectionManager that both the state
     * machine and its communication delegate use.
     */
    private final ConnectionManager connectionManager = new ConnectionManager();
    /**
     * A fixed pool of one thread, passed to each connection manager, each
     * OpiPaymentAdministrationDelegate and each startStateMachine call, so the tasks they submit
     * run in submission order.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(1);

    public PaymentAdministrationService() {
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        // The connection manager comes first because both the machine's socket manager and its
        // default communication delegate are built from it.
        OpiConnectionManager opiConnectionManager = connection(terminal, delegate);
        // The caller's delegate is wrapped together with the executor; a status request sets no
        // shift number.
        StatusStateMachine stateMachine = new StatusStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, delegate))
                .socketManager(opiConnectionManager)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();
        // The unwrapped caller delegate goes to startStateMachine as well, next to the same
        // connection manager the machine holds.
        stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate);
    }

    @Override
    public void partialPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        OpiConnectionManager opiConnectionManager = connection(terminal, delegate);
        // Partial closing passes the terminal's shift number, as reconciliation does, but has no
        // closure flag.
        PartialReconciliationWithClosureStateMachine stateMachine = new PartialReconciliationWithClosureStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, delegate))
                .socketManager(opiConnectionManager)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .shiftNumber(terminal.shiftNumber())
                .terminal(terminal)
                .xmlMapper()
                .build();
        stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        // withClosure true: the request goes out as RECONCILIATION_WITH_CLOSURE.
        reconciliation(terminal, delegate, true);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        // withClosure false: a plain RECONCILIATION that reports the shift without closing the
        // period.
        reconciliation(terminal, delegate, false);
    }

    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate tokenDelegate) {
        OpiConnectionManager opiConnectionManager = connection(terminal, tokenDelegate);
        // UID reading is a token flow, so the TokenDelegate goes in directly instead of being
        // wrapped in an OpiPaymentAdministrationDelegate.
        ReadUIDStateMachine stateMachine = new ReadUIDStateMachine.Builder()
                .initialiseAsTokenFlow(tokenDelegate)
                .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, tokenDelegate))
                .socketManager(opiConnectionManager)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();
        stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, tokenDelegate);
    }

    /**
     * Shared body of periodClosing and transactionOverview; only withClosure differs between the
     * two.
     */
    private void reconciliation(ExternalTerminal terminal, TerminalDelegate delegate, boolean withClosure) {
        OpiConnectionManager opiConnectionManager = connection(terminal, delegate);
        ReconciliationStateMachine stateMachine = new ReconciliationStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(delegate, executorService))
                .opiCommunicationDelegate(communicationDelegate(terminal, opiConnectionManager, delegate))
                .socketManager(opiConnectionManager)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .withClosure(withClosure)
                .shiftNumber(terminal.shiftNumber())
                .terminal(terminal)
                .xmlMapper()
                .build();
        stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, delegate);
    }

    private OpiConnectionManager connection(ExternalTerminal terminal, ErrorDelegate delegate) {
        // Each flow passes its own delegate here so that connection errors reach that caller; a
        // TokenDelegate is accepted because it is an ErrorDelegate.
        return connectionManager.getConnectionManager(delegate, terminal, executorService, OpiDialect.OPI_NL);
    }

    /**
     * A communication delegate supplied by the terminal takes precedence, as in the CH service.
     */
    private OpiCommunicationDelegate communicationDelegate(ExternalTerminal terminal, OpiConnectionManager opiConnectionManager,
            ErrorDelegate delegate) {
        // Example: a terminal with no delegate of its own gets one from the connection manager
        // with the 120_000 ms T2 timeout; a terminal that has one keeps it, and the constant is
        // not used.
        return terminal.communicationDelegate() != null ? terminal.communicationDelegate()
                : opiConnectionManager.createOpiCommunicationDelegate(delegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
    }
}
