/*
 * Base for terminal state machines keyed by a state type S. It keeps the serializer, the
 * OpiService, the terminal and a workstation id, and gives subclasses XML conversion, a connect
 * call and tag checks to sort incoming messages. Subclasses drive their transitions through
 * moveTo.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.serializers.Serializer;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiService;

public abstract class OpiStateMachine<S> {

    private final Serializer serializer;
    protected final OpiService opiService;
    protected final String workstationId;
    protected ExternalTerminal terminal;

    public OpiStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        this.serializer = serializer;
        this.opiService = opiService;
        // Computed once from terminal.workstationId() through Workstation.id; a null terminal
        // fails here.
        this.workstationId = Workstation.id(terminal.workstationId());
        this.terminal = terminal;
    }

    protected <T> T fromXml(String xml, Class<T> type) {
        try {
            return serializer.deserialize(xml, type);
        } catch (Exception e) {
            // Any deserialization exception becomes null, so callers must check the result for
            // null.
            return null;
        }
    }

    protected String toXml(Object request) {
        return serializer.serialize(request);
    }

    protected void connectToTerminal() {
        opiService.connect();
    }

    protected boolean isCardServiceResponse(String xml) {
        // Case-insensitive substring match, and null gives false. For example,
        // "<CardServiceResponse ..." matches here but not in isServiceResponse, because there the
        // character before serviceresponse is d, not <.
        return xml != null && xml.toLowerCase().contains("<cardserviceresponse");
    }

    protected boolean isServiceResponse(String xml) {
        return xml != null && xml.toLowerCase().contains("<serviceresponse");
    }

    protected boolean isDeviceRequest(String xml) {
        return xml != null && xml.toLowerCase().contains("<devicerequest");
    }

    protected abstract void moveTo(S state);

}
