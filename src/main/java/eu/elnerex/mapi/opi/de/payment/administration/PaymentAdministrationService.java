/*
 * Routes administrative requests for an external payment terminal to a dedicated state machine per
 * operation. The requests cover status, startup, reconciliation, initialisation, ticket and
 * last-result retrieval, resets, TMS calls, menus, card reads and payment recovery. Most public
 * entry points forward to a private helper that logs an INITIATED terminal action through
 * ElkLogger, builds a new state machine from the shared XML serializer and a service obtained from
 * opiServiceFactory for the terminal, and hands the machine call with a label to the inherited
 * run. Results never come back as return values; they reach the caller's delegate, sometimes
 * through a proxy delegate that adapts or sequences callbacks. Payment recovery is the one
 * multi-step flow: it asks for the last payment result, checks its request id, and on a match
 * fetches the last ticket two seconds later through the same proxy.
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.opi.api.administration.OpiAdministrationApi;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.CardReadStateMachine;
import eu.elnerex.mapi.opi.de.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.callTMS.CallTMSStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.checkPassword.CheckPasswordStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo.ElmeVersionInfoStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.FactoryResetStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.ResetToFactorySettingsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.initialisation.InitialisationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications.OAMServerApplicationsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.repeat.RepeatLastPaymentStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem.RetrieveTerminalMenuItemStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.serviceMenu.ServiceMenuStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.startup.StartUpStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.CardReaderStatusStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.StatusStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.terminalOperation.TerminalOperationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.ticket.RetrieveLastTicketStateMachine;

import hidden.org.apache.commons.lang3.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import static eu.elnerex.mapi.core.MAPIError.READ_MIFARE_UID_FAILED;
import static eu.elnerex.mapi.core.util.LogStatus.COMPLETED;
import static eu.elnerex.mapi.core.util.LogStatus.INITIATED;
import static eu.elnerex.mapi.core.util.LogType.TERMINAL_ACTION;
import static hidden.org.apache.commons.lang3.StringUtils.splitByCharacterTypeCamelCase;

/**
 * Implements two API interfaces whose methods overlap, so several methods exist in overloads that
 * differ only in the delegate type and converge on the same private helper.
 */
public class PaymentAdministrationService extends BaseService implements OpiDEApi, OpiAdministrationApi {

    /**
     * Shared object handed out by instance(); objects built directly with either constructor are
     * separate from it.
     */
    private static PaymentAdministrationService instance;
    /**
     * Supplies the OPI service each state machine talks to; it is fixed at construction, so every
     * operation on this object goes through the same factory.
     */
    private final OpiServiceFactory opiServiceFactory;

    /**
     * Default wiring: the serializer singleton goes to BaseService, which picks its own socket and
     * terminal client factories, and a new OpiServiceFactoryImpl supplies services.
     */
    public PaymentAdministrationService() {
        super(XmlSerializer.instance());
        opiServiceFactory = new OpiServiceFactoryImpl();
    }

    /**
     * Builds the shared object with the default constructor on the first call and returns that
     * same object on later calls.
     */
    public static PaymentAdministrationService instance() {
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }
        return instance;
    }

    /**
     * Lets code in this package inject all three factories; the socket and terminal client
     * factories go to BaseService, the OPI service factory is kept here.
     */
    PaymentAdministrationService(SocketFactory socketFactory, OpiServiceFactory opiServiceFactory, TerminalClientFactory terminalClientFactory) {
        super(XmlSerializer.instance(), socketFactory, terminalClientFactory);
        this.opiServiceFactory = opiServiceFactory;
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Same status flow as the other two status overloads; all three end in StatusStateMachine.
        returnStatus(terminal, delegate);
    }

    @Override
    public void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnLastMessage(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Reprinting and retrieving the last ticket are one operation here: both run
        // RetrieveLastTicketStateMachine.
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnLastTicket(terminal, delegate);
    }

    /**
     * This overload and the one taking the other PaymentAdministrationDelegate both pass their
     * delegate to returnStatus, which takes a TerminalDelegate, so each of these delegate types
     * must be a TerminalDelegate subtype.
     */
    @Override
    public void status(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        returnStatus(terminal, delegate);
    }

    @Override
    public void callTMS(ExternalTerminal terminal, TerminalDelegate delegate, String tmsParameter) {
        // The TMS parameter is passed unchanged into the CallTMSStateMachine constructor.
        returnCallTMS(terminal, delegate, tmsParameter);
    }

    @Override
    public void checkPassword(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnCheckPassword(terminal, delegate);
    }

    /**
     * Uses FactoryResetStateMachine through the deprecated helper, whereas resetToFactorySettings
     * uses ResetToFactorySettingsStateMachine.
     */
    @Override
    public void factoryReset(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnFactoryReset(terminal, delegate);
    }

    @Override
    public void resetToFactorySettings(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnResetToFactorySettings(terminal, delegate);
    }

    @Override
    public void terminalCommand(ExternalTerminal terminal, TerminalDelegate delegate, TerminalCommandRequest request, Agent agent) {
        // A terminal command is run as an online agent: both request and agent go to
        // TerminalCommandStateMachine.
        doOnlineAgent(terminal, delegate, request, agent);
    }

    @Override
    public void terminalOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalOperationType type) {
        // Maps one enum to another by name: the string form of type must name a RequestType
        // constant, and that lookup happens before any logging.
        doTerminalOperation(terminal, delegate, RequestType.valueOf(type.toString()));
    }

    @Override
    public void terminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalAdministrationOperationType type) {
        // Keeps the administration type as is; the machine is built from it directly instead of
        // from a RequestType.
        doTerminalAdministrationOperation(terminal, delegate, type);
    }

    @Override
    public void repeatLastMessage(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        returnLastMessage(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void repeatLastPaymentResult(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        // Repeating the last payment result is the same flow as repeating the last message: both
        // run RepeatLastPaymentStateMachine.
        returnLastMessage(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        doStartup(terminal, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        doStartup(terminal, delegate);
    }

    @Override
    public void status(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnStatus(terminal, delegate);
    }

    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        // Reconciliation with closure and period closing both pass true, so they run the same
        // machine in the same mode.
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate delegate) {
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Transaction overview runs the same reconciliation machine with withClosure false, which
        // also switches the logged action name.
        doReconciliation(terminal, delegate, false);
    }

    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate) {
        // Goes through the generic terminal-operation path with a fixed RequestType rather than
        // through the reconciliation machine.
        doTerminalOperation(terminal, delegate, RequestType.TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        doInitialise(terminal, delegate);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, TerminalDelegate delegate) {
        doInitialise(terminal, delegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate delegate) {
        // Recovery needs the id of the payment being recovered; the flow compares it against the
        // last payment result the terminal reports.
        doRecoverPayment(terminal, paymentRequestId, delegate);
    }

    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate) {
        returnMifareUID(terminal, delegate);
    }

    @Override
    public void cardReaderStatus(ExternalTerminal terminal, CardReaderStatusDelegate delegate) {
        // Logs and builds its machine inline instead of through a private helper, and hands the
        // CardReaderStatusDelegate to the machine without any proxy.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card reader status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        CardReaderStatusStateMachine machine = new CardReaderStatusStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.cardReaderStatus(delegate), "CardReaderStatus");
    }

    @Override
    public void startServiceMenu(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnStartServiceMenu(terminal, delegate);
    }

    @Override
    public void oamServerApplications(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnOAMServerApplications(terminal, delegate);
    }

    @Override
    public void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnElmeVersionInfo(terminal, delegate);
    }

    @Override
    public void retrieveTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate delegate, String menuItemPath) {
        // The menu item path is not given to the machine constructor; it travels with the menu
        // call itself.
        returnTerminalMenuItem(terminal, delegate, menuItemPath);
    }

    /**
     * The one flow here that obtains its service through forTerminalCached instead of forTerminal;
     * TokenDelegate callbacks are reached only through the adapter below.
     */
    private void returnMifareUID(ExternalTerminal terminal, TokenDelegate tokenDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("read mifare uid")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        // Reads only the contactless interface with UID reading switched on; chip and magnetic
        // stripe reading are off.
        CardReadRequest request = CardReadRequest.builder()
                .chip(false).contactless(true).magneticStripe(false)
                .readMifareUID(true)
                .build();
        CardReadStateMachine machine = new CardReadStateMachine(serializer,
                opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal,
                request);

        // CardReadStateMachine reports through a CardReadDelegate, so the caller's TokenDelegate
        // is wrapped before the read starts.
        run(() -> machine.readCard(proxyReadMifareUIDDelegate(tokenDelegate)), "Read Mifare UID");
    }

    private CardReadDelegate proxyReadMifareUIDDelegate(TokenDelegate tokenDelegate) {
        // Adapts card-read callbacks to TokenDelegate calls; it keeps no state of its own.
        return new CardReadDelegate() {
            @Override
            public void onSuccess(CardReadResult cardReadResult) {
                // Only the state of the card read carries over into the token result; other parts
                // of CardReadResult are not passed on here.
                var result = TokenResult.builder().state(cardReadResult.state()).build();
                tokenDelegate.onTokenSuccess(result);
            }
            @Override
            public void onFailure(ResultState state) {
                // A failure state becomes an error tagged READ_MIFARE_UID_FAILED, with the state
                // kept in the attached TokenResult so the caller can still see it.
                var result = TokenResult.builder().state(state).build();
                tokenDelegate.onError(new Error(READ_MIFARE_UID_FAILED, result));
            }
            @Override
            public void onError(Error result) {
                // Errors from the read machine reach the caller unchanged.
                tokenDelegate.onError(result);
            }
            @Override
            public void cardUID(String uid) {
                // The UID is forwarded exactly as the read machine reports it.
                tokenDelegate.cardUID(uid);
            }
        };
    }

    /**
     * Same three steps as the other helpers: log INITIATED, build a new machine, run it under a
     * label. terminal.terminalType() is read first, so a null terminal fails before any machine is
     * built.
     */
    private void doStartup(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        StartUpStateMachine machine = new StartUpStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.startup(delegate), "Startup");
    }

    /**
     * withClosure picks both the machine mode and the logged action name: true logs period
     * closing, false logs transaction overview.
     */
    private void doReconciliation(ExternalTerminal terminal, TerminalDelegate delegate, boolean withClosure) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(withClosure ? "period closing" : "transaction overview")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        ReconciliationStateMachine machine = new ReconciliationStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), withClosure, terminal);

        run(() -> machine.reconciliate(delegate), "ReconciliationWithClosure");
    }

    /**
     * Initialisation takes no parameters beyond the terminal; the machine does the rest.
     */
    private void doInitialise(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("initialise")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        InitialisationStateMachine machine = new InitialisationStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.initialize(delegate), "Initialisation");
    }

    /**
     * Serves both ticket retrieval and the second step of payment recovery, where the delegate is
     * the recovery proxy.
     */
    private void returnLastTicket(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        RetrieveLastTicketStateMachine machine = new RetrieveLastTicketStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.retrieveLastTicket(delegate), "RetrieveLastTicket");
    }

    /**
     * Also the first step of payment recovery, which passes its proxy delegate here instead of the
     * caller's own delegate.
     */
    private void returnLastMessage(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        RepeatLastPaymentStateMachine machine = new RepeatLastPaymentStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.repeatLastPayment(delegate), "RepeatLastPaymentResult");
    }

    /**
     * Reached by all three status overloads, whichever delegate type the caller used.
     */
    private void returnStatus(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        StatusStateMachine machine = new StatusStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.status(delegate), "LogStatus");
    }

    /**
     * Marked deprecated, yet still the target of the public factoryReset.
     */
    @Deprecated
    private void returnFactoryReset(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("factory reset")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        FactoryResetStateMachine machine = new FactoryResetStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.factoryReset(delegate), "FactoryReset");
    }

    /**
     * Runs a different machine class than returnFactoryReset but calls a method of the same name
     * on it.
     */
    private void returnResetToFactorySettings(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("reset to factory settings")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        ResetToFactorySettingsStateMachine machine = new ResetToFactorySettingsStateMachine(
                serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(() -> machine.factoryReset(delegate), "FactoryReset");
    }

    /**
     * Derives the logged action name from the request value by splitting at case changes and
     * joining with spaces; for example a value ReconciliationWithClosure would split into
     * Reconciliation, With, Closure and log as Reconciliation With Closure.
     */
    private void doTerminalOperation(ExternalTerminal externalTerminal, TerminalDelegate delegate, RequestType requestType) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(StringUtils.join(splitByCharacterTypeCamelCase(requestType.value()), ' '))
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        // Same machine class as the administration path below, built here from a RequestType and
        // there from a TerminalAdministrationOperationType.
        TerminalOperationStateMachine machine = new TerminalOperationStateMachine(serializer,
                opiServiceFactory.forTerminal(externalTerminal, socketFactory), externalTerminal, requestType);

        // The run label uses the constant's toString while the log uses value(), so the two texts
        // can differ.
        run(() -> machine.terminalOperation(delegate), requestType.toString());
    }

    /**
     * agent supplies both the log text and the run label through description(), and it is read
     * before the machine is built, so it must be non-null.
     */
    private void doOnlineAgent(ExternalTerminal externalTerminal, TerminalDelegate delegate, TerminalCommandRequest request,
                                     Agent agent) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(StringUtils.join(splitByCharacterTypeCamelCase(agent.description()), ' '))
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        TerminalCommandStateMachine machine = new TerminalCommandStateMachine(serializer, opiServiceFactory.forTerminal(externalTerminal, socketFactory), externalTerminal, request, agent);

        run(() -> machine.onlineAgent(delegate), agent.description());
    }

    /**
     * Both the log text, split at case changes, and the run label come from the type's
     * description().
     */
    private void doTerminalAdministrationOperation(ExternalTerminal externalTerminal, TerminalDelegate delegate,
                                                   TerminalAdministrationOperationType type) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(StringUtils.join(splitByCharacterTypeCamelCase(type.description()), ' '))
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        TerminalOperationStateMachine machine = new TerminalOperationStateMachine(serializer,
                opiServiceFactory.forTerminal(externalTerminal, socketFactory), externalTerminal, type);

        run(() -> machine.terminalOperation(delegate), type.description());
    }

    /**
     * The TMS parameter is stored in the machine at construction; callTMS itself takes only the
     * delegate.
     */
    private void returnCallTMS(ExternalTerminal terminal, TerminalDelegate delegate, String tmsParameter) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("call tms")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        CallTMSStateMachine machine = new CallTMSStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), tmsParameter, terminal);

        run(() -> machine.callTMS(delegate), "CallTMS");
    }

    /**
     * The password check takes no parameters beyond the terminal; its outcome arrives through the
     * delegate.
     */
    private void returnCheckPassword(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("check password")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        CheckPasswordStateMachine machine = new CheckPasswordStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.checkPassword(delegate), "CallTMS");
    }

    /**
     * Starts the terminal's service menu; the outcome arrives through the delegate.
     */
    private void returnStartServiceMenu(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("service menu")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        ServiceMenuStateMachine machine = new ServiceMenuStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.serviceMenu(delegate), "ServiceMenu");
    }

    /**
     * Requests the OAM server applications; the outcome arrives through the delegate.
     */
    private void returnOAMServerApplications(ExternalTerminal terminal, TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("oam server application")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        OAMServerApplicationsStateMachine machine = new OAMServerApplicationsStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.oamServerApplications(delegate), "OAMServerList");
    }

    /**
     * The caller's delegate is never handed to a machine directly; proxyTerminalDelegate checks
     * the request id and chains the ticket step.
     */
    private void doRecoverPayment(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("recover payment")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        // The ticket step that the proxy schedules reports back to this same proxy.
        returnLastMessage(terminal, proxyTerminalDelegate(terminal, paymentRequestId, terminalDelegate));
    }

    /**
     * Sequences recovery over two success callbacks. The first carries the last payment result: it
     * is stored, and on a matching request id the last ticket is requested two seconds later with
     * this proxy as delegate, otherwise the caller gets REQUEST_ID_NOT_EQUAL. The second success
     * comes from the ticket step and hands the caller the stored payment result, not the ticket
     * result. Receipt printing and journal callbacks pass straight through at any point.
     */
    private TerminalDelegate proxyTerminalDelegate(ExternalTerminal terminal, String paymentRequestId, TerminalDelegate terminalDelegate) {
        TerminalDelegate delegate = new TerminalDelegate() {

            // One-slot holder for the first success result; null means the last-payment step has
            // not reported yet. Each recovery builds a new proxy, so each gets its own slot.
            PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                // An empty slot marks this call as the payment-result step; once filled, any later
                // success is taken as the ticket step.
                if (paymentAdministrationResult[0] == null) {
                    paymentAdministrationResult[0] = result;
                    // For example, recovering id A when the reported PaymentResult has requestId A
                    // schedules the ticket fetch; requestId B, or a result that is no
                    // PaymentResult, takes the error branch.
                    if (areRequestIdsEqual(result, paymentRequestId)) {
                        // fetch the ticket of the recovered payment; its result is reported afterwards
                        TerminalDelegate self = this;
                        // A new Timer per recovery runs the single delayed task on the timer's own
                        // background thread.
                        Timer timer = new Timer();
                        // The task fires once, 2000 ms after scheduling.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling from inside the task ends the timer after this one
                                // run, so its thread does not wait for further tasks.
                                timer.cancel();
                                // The ticket machine reports back to this proxy, where the filled
                                // slot sends a success to the forwarding branch.
                                returnLastTicket(terminal, self);
                            }
                        }, 2000);
                    } else {
                        // The mismatch is logged as COMPLETED with REQUEST_ID_NOT_EQUAL as the
                        // result.
                        ElkLogger.instance().log(LogRequest.builder()
                                .terminal_action_type(StringUtils.EMPTY)
                                .protocol(terminal.terminalType().toString())
                                .terminal_action_result(MAPIError.REQUEST_ID_NOT_EQUAL.toString())
                                .terminal_action_status(COMPLETED)
                                .type(TERMINAL_ACTION)
                                .build());
                        // No ticket is fetched on a mismatch; the caller gets only this error.
                        terminalDelegate.onError(new Error(MAPIError.REQUEST_ID_NOT_EQUAL));
                    }
                } else {
                    // Logs the ticket step's own state as the recovery outcome, while the caller
                    // receives the stored payment result.
                    ElkLogger.instance().log(LogRequest.builder()
                            .terminal_action_type("recover payment")
                            .protocol(terminal.terminalType().toString())
                            .terminal_action_result(result.state().toString())
                            .terminal_action_status(COMPLETED)
                            .type(TERMINAL_ACTION)
                            .build());
                    // The caller sees exactly one success, carrying the payment result from the
                    // first step.
                    terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public void onError(Error result) {
                // Logs the state of the error's result, or FAILURE when the error carries no
                // result.
                ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("recover payment")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result((result.result() != null ? result.result().state() : ResultState.FAILURE).toString())
                        .terminal_action_status(COMPLETED)
                        .type(TERMINAL_ACTION)
                        .build());
                // If the error carries a PaymentAdministrationResult and a payment result is
                // already stored, the stored result is attached to it, so a failing ticket step
                // still delivers the recovered payment; an error from the first step finds the
                // slot empty and passes as is.
                if (result.result() != null && paymentAdministrationResult[0] != null &&
                        result.result() instanceof PaymentAdministrationResult) {
                    ((PaymentAdministrationResult) result.result()).result(paymentAdministrationResult[0]);
                }
                // Every error reaches the caller, whether or not a stored result was attached.
                terminalDelegate.onError(result);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
                // Receipt and journal callbacks are forwarded during both steps without touching
                // the stored result.
                terminalDelegate.printCustomerReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printDccOffer(PaymentReceipt paymentReceipt) {
                terminalDelegate.printDccOffer(paymentReceipt);
            }

            @Override
            public void printJournalReceipt(PaymentReceipt paymentReceipt) {
                terminalDelegate.printJournalReceipt(paymentReceipt);
            }

            @Override
            public void storeEJournal(String eJournal) {
                terminalDelegate.storeEJournal(eJournal);
            }
        };
        return delegate;
    }

    /**
     * Uses String.equals, so the ids must match exactly, character for character.
     */
    private boolean areRequestIdsEqual(PaymentAdministrationResult result, String paymentRequestId) {
        // A result that is not a PaymentResult, or a null request id on either side, never
        // matches, so it leads to REQUEST_ID_NOT_EQUAL.
        return result.result() instanceof PaymentResult && paymentRequestId != null
                && paymentRequestId.equals(((PaymentResult) result.result()).requestId());
    }

    /**
     * Requests the version information; the outcome arrives through the delegate.
     */
    private void returnElmeVersionInfo(ExternalTerminal externalTerminal, TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("elme version info")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        ElmeVersionInfoStateMachine machine = new ElmeVersionInfoStateMachine(serializer,
                opiServiceFactory.forTerminal(externalTerminal, socketFactory), externalTerminal);

        run(() -> machine.elmeVersionInfo(terminalDelegate), "ElmeVersionInfo");
    }

    /**
     * The path is kept out of the machine constructor and given to menu() together with the
     * delegate.
     */
    private void returnTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate terminalDelegate,
                                        String terminalMenuItemPath) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(INITIATED)
                .type(TERMINAL_ACTION)
                .build());
        RetrieveTerminalMenuItemStateMachine machine = new RetrieveTerminalMenuItemStateMachine(serializer,
                opiServiceFactory.forTerminal(terminal, socketFactory), terminal);

        run(() -> machine.menu(terminalDelegate, terminalMenuItemPath), "RetrieveTerminalMenuItem");
    }
}
