/*
 * Builds the request messages sent to the payment terminal for status, reconciliation,
 * initialisation, password, menu, administration, agent and version operations, each through a
 * static synchronized factory. Every factory first calls initialiseRequestObjects, which replaces
 * the two shared static fields with a fresh request and a fresh private-data builder. The factory
 * then fills in the request id, workstation id, request type and tunnel-callback flag, and returns
 * that new object. Because each call creates a new instance, a request handed out earlier is not
 * changed by later calls, and synchronized keeps threads from interleaving on the shared fields.
 * Private data comes either from the shared builder, via addPasswordLevelToRequest or onlineAgent,
 * or from a builder made inside the factory.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.Id;

import hidden.org.apache.commons.lang3.StringUtils;
import hidden.org.simpleframework.xml.Root;

/**
 * Serialised under the XML root element name ServiceRequest; the fields the factories assign are
 * inherited from Request.
 */
@Root(name = "ServiceRequest")
public class ServiceRequest extends Request {

    /**
     * Request under construction, reassigned by initialiseRequestObjects at the start of every
     * factory, so it only refers to the latest request being built.
     */
    private static ServiceRequest request;
    /**
     * Builder shared between a factory and addPasswordLevelToRequest so both can add entries
     * before one build; it is reset together with request.
     */
    private static DefaultPrivateData.Builder privateDataBuilder;

    public ServiceRequest() {
        super();
    }

    public static synchronized ServiceRequest status(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.STATUS;
        request.posData = new POSData();
        // The callback flag is the string "true" only for SocketMode.SINGLE; any other mode, or a
        // null mode, gives "false" because equals is called on the constant.
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.workStationID = workstationId;
        request.requestId = Id.generate();
        // Requires a non-null terminal because addPasswordLevelToRequest calls
        // terminal.passwordLevel(); it also sets privateData, so nothing else here writes that
        // field.
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest reconciliation(String workstationId, SocketMode socketMode, ExternalTerminal terminal, boolean withClosure) {
        initialiseRequestObjects();
        // A withClosure of true selects RECONCILIATION_WITH_CLOSURE and false selects plain
        // RECONCILIATION; the rest of the request matches status.
        request.requestType = withClosure ? RequestType.RECONCILIATION_WITH_CLOSURE : RequestType.RECONCILIATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workStationID = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest initialisation(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.INITIALISATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workStationID = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest checkPassword(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.CHECK_PASSWORD;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workStationID = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest cardReaderStatus(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        // The card reader status is sent as STATUS_QUERY, a different type from the STATUS used by
        // status().
        request.requestType = RequestType.STATUS_QUERY;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workStationID = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest startup(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        // Private data here is a raw inner string built by a local builder rather than the shared
        // one, so no password level is included.
        PrivateDataInnerString.Builder builder = new PrivateDataInnerString.Builder();
        builder.innerContent("type=Startup");
        request.privateData = builder.build();
        return request;
    }

    public static synchronized ServiceRequest callTMS(String workstationId, SocketMode socketMode, ExternalTerminal terminal, String type) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        // A separate DefaultPrivateData builder carries the TMS call type; the shared builder
        // stays empty.
        request.privateData = new DefaultPrivateData.Builder().callTMS(type).build();
        return request;
    }

    public static synchronized ServiceRequest factoryReset(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        // Sent as ADMINISTRATION with a factory-settings entry in private data and no POSData,
        // unlike resetToFactorySettings, which uses the dedicated FACTORY_RESET type and sets
        // POSData but no private data.
        request.privateData = new DefaultPrivateData.Builder().factorySettings("").build();
        return request;
    }

    public static synchronized ServiceRequest resetToFactorySettings(String workstationId, SocketMode socketMode) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.FACTORY_RESET;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        return request;
    }

    /**
     * The caller supplies the request type, so one factory covers terminal operations without a
     * dedicated method; POSData is not set.
     */
    public static synchronized ServiceRequest terminalOperation(String workstationId, SocketMode socketMode, ExternalTerminal terminal, RequestType requestType) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = requestType;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    /**
     * agent must be non-null because its description is read unconditionally. paymentRequest may
     * be null, in which case only the agent and the common fields are set and privateData is built
     * from the empty shared builder.
     */
    public static synchronized ServiceRequest onlineAgent(String workstationId, SocketMode socketMode, ExternalTerminal terminal, TerminalCommandRequest paymentRequest, Agent agent) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.ONLINE_AGENT;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.agent = agent.description();
        if (paymentRequest != null) {
            // Amount and currency are taken from the same total, so either both are copied or
            // neither is.
            if (paymentRequest.totalAmount() != null) {
                request.amount = paymentRequest.totalAmount().value();
                request.currency = paymentRequest.totalAmount().currency();
            }

            if (paymentRequest.reducedTaxAmount() != null) {
                privateDataBuilder.reducedTaxAmount(paymentRequest.reducedTaxAmount().value());
            }

            // Null or empty prepaid-card and serial-number strings are skipped, so the builder
            // only receives entries that carry text.
            if (StringUtils.isNotEmpty(paymentRequest.prepaidCard())) {
                privateDataBuilder.prepaidCard(paymentRequest.prepaidCard());
            }

            if (StringUtils.isNotEmpty(paymentRequest.serialNumber())) {
                privateDataBuilder.serialNumber(paymentRequest.serialNumber());
            }

        }

        // Built once, after all optional entries are added; building earlier would leave them out.
        request.privateData = privateDataBuilder.build();

        return request;
    }

    public static synchronized ServiceRequest serviceMenu(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.SERVICE_MENU;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest retrieveTerminalMenuItem(String workstationId, SocketMode socketMode, ExternalTerminal terminal, String elmePath) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.MENU;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        // The path selects which terminal menu entry is fetched and is copied as given.
        request.elmePath = elmePath;
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest oamServerApplications(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        PrivateDataInnerString.Builder builder = new PrivateDataInnerString.Builder();
        // Same shape as startup, but the inner string asks for the OAM server application list,
        // which ServiceResponse.oamServerApplications reads back.
        builder.innerContent("ListOfOAMServerApps");
        request.privateData = builder.build();
        return request;
    }

    public static synchronized ServiceRequest elmeVersionInfo(String workstationId, SocketMode socketMode, ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        // The terminal answers with the version attributes that ServiceResponse.elmeVersionInfo
        // reads when the response type matches.
        request.requestType = RequestType.ELME_VERSION_INFO;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest terminalAdministrationOperation(String workstationId, SocketMode socketMode, ExternalTerminal terminal, TerminalAdministrationOperationType type) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workStationID = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        // type must be non-null because its description becomes the private-data type entry.
        request.privateData = new DefaultPrivateData.Builder().type(type.description()).build();
        return request;
    }

    /**
     * Must run first in every factory: it discards the previous request and builder, so no fields
     * or private-data entries carry over between calls.
     */
    private static void initialiseRequestObjects() {
        request = new ServiceRequest();
        privateDataBuilder = new DefaultPrivateData.Builder();
    }

    /**
     * Adds the terminal's password level to the shared builder when one is set, then builds
     * privateData. This replaces any privateData already on the request, so callers must add
     * builder entries before calling it.
     */
    private static void addPasswordLevelToRequest(ServiceRequest request, ExternalTerminal terminal) {
        if (terminal.passwordLevel() != null) {
            privateDataBuilder.passwordLevel(terminal.passwordLevel().value());
        }
        request.privateData = privateDataBuilder.build();
    }
}
