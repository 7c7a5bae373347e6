package eu.elnerex.mapi.opi.nl.token;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.api.token.TokenApi;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OngoingConnectionInformation;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.CardValidationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.xml.SimpleXmlMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tokens and card validation on unattended OPI NL terminals. Each request runs a card validation
 * on its own connection; an abort is sent on the connection of the flow that is running, or on a
 * new one.
 */
public class OpiNlTokenService implements TokenApi {

    /**
     * T2 timeout of 120_000 ms when the terminal brings no communication delegate of its own.
     */
    private static final long DEFAULT_T2_TIMEOUT_IN_MILLISECONDS = 120_000;
    private static OpiNlTokenService instance;
    private final StateMachineManager stateMachineManager = new StateMachineManager();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private final ExecutorService executorService = Executors.newFixedThreadPool(1);

    private OpiNlTokenService() {
    }

    /**
     * Lazily created shared instance.
     */
    public static synchronized OpiNlTokenService instance() {
        if (instance == null)
            instance = new OpiNlTokenService();
        return instance;
    }

    /**
     * Card validation that asks the terminal for a token for the given purpose.
     */
    @Override
    public void token(ExternalTerminal terminal, TokenPurpose purpose, TokenDelegate tokenDelegate) {
        startCardValidation(terminal, purpose, tokenDelegate);
    }

    /**
     * Sends an abort request on the running flow's connection. Without a running flow for this
     * terminal the delegate gets NOT_A_FLOW_HAPPENING.
     */
    @Override
    public void abort(boolean abortPayment, ExternalTerminal terminal, TokenDelegate tokenDelegate) {
        OngoingConnectionInformation ongoing = stateMachineManager.ongoingConnectionInfo();
        if (ongoing != null && ongoing.terminal().equals(terminal)) {
            ongoing.stateMachine().nextState(OpiNlStateMachineStateType.ABORT_REQUEST);
        } else {
            tokenDelegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
            tokenDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
        }
    }

    /**
     * Sends an abort request over a connection of its own, which closes when the terminal answers;
     * the running flow then ends with the terminal's answer on its own connection. A failed
     * connection gives the delegate FAILED_TO_CONNECT_TO_TERMINAL, no answer RESPONSE_TIMEOUT.
     */
    @Override
    public void abortOnNewConnection(boolean abortPayment, ExternalTerminal terminal, TokenDelegate tokenDelegate) {
        OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(tokenDelegate, terminal, executorService, OpiDialect.OPI_NL);
        OpiCommunicationDelegate communicationDelegate =
                opiConnectionManager.createOpiCommunicationDelegate(tokenDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        communicationDelegate.newMessage(message -> opiConnectionManager.close());
        CardServiceRequest abortRequest = CardServiceRequest.builder().requestType(RequestType.ABORT_REQUEST.value())
                .workstationId(Workstation.id(terminal.workstationId())).posData(new PosData()).build();
        executorService.execute(() -> {
            try {
                opiConnectionManager.connect();
                opiConnectionManager.startListeningForMessages();
                communicationDelegate.write(new SimpleXmlMapper().convertToString(abortRequest).getBytes(StandardCharsets.UTF_8));
            } catch (IOException connectException) {
                tokenDelegate.onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
                tokenDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
            }
        });
    }

    private void startCardValidation(ExternalTerminal terminal, TokenPurpose purpose, TokenDelegate tokenDelegate) {
        OpiConnectionManager opiConnectionManager =
                connectionManager.getConnectionManager(tokenDelegate, terminal, executorService, OpiDialect.OPI_NL);
        OpiCommunicationDelegate communicationDelegate = terminal.communicationDelegate() != null
                ? terminal.communicationDelegate()
                : opiConnectionManager.createOpiCommunicationDelegate(tokenDelegate, DEFAULT_T2_TIMEOUT_IN_MILLISECONDS);
        CardValidationStateMachine stateMachine = new CardValidationStateMachine.Builder()
                .tokenPurpose(purpose)
                .initialiseAsTokenFlow(tokenDelegate)
                .opiCommunicationDelegate(communicationDelegate)
                .socketManager(opiConnectionManager)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .terminal(terminal)
                .xmlMapper()
                .build();
        stateMachineManager.paymentActive().set(true);
        stateMachineManager.ongoingConnectionInfo(new OngoingConnectionInformation(terminal, stateMachine));
        stateMachineManager.startStateMachine(executorService, stateMachine, opiConnectionManager, tokenDelegate,
                stateMachineManager.paymentActive());
    }
}
