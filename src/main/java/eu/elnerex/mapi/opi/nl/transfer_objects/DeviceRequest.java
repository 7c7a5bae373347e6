package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.RequestType;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlRootElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;

/**
 * Request the terminal sends to the POS while a flow runs: an Output (display, printer, journal,
 * delivery box) or an Input (cashier keyboard), answered with a DeviceResponse.
 */
@XmlRootElement
@Root(name = "DeviceRequest")
public class DeviceRequest {

    @XmlAttribute(name = "RequestType")
    @Attribute(name = "RequestType", required = false)
    private String requestType;

    @XmlAttribute(name = "RequestID")
    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @XmlAttribute(name = "WorkstationID")
    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @XmlElement(name = "Output")
    @Element(name = "Output", required = false)
    private Output output;

    @XmlElement(name = "Input")
    @Element(name = "Input", required = false)
    private Input input;

    private DeviceRequest() {
    }

    /**
     * The RequestType attribute as the core request type with that wire value, or null when no
     * core type has it.
     */
    public RequestType requestType() {
        for (RequestType type : RequestType.values()) {
            if (type.value().equals(requestType)) {
                return type;
            }
        }
        return null;
    }

    public String requestId() {
        return requestId;
    }

    public Output output() {
        return output;
    }

    public Input input() {
        return input;
    }

    public boolean hasCustomerDisplayOutput() {
        return output != null && output.outDeviceTarget() == OutDeviceTargetType.CUSTOMER_DISPLAY;
    }

    /**
     * Input part of a device request: the command the cashier is asked to answer.
     */
    public static class Input {

        @XmlAttribute(name = "InDeviceTarget")
        @Attribute(name = "InDeviceTarget", required = false)
        private String inDeviceTarget;

        @XmlElement(name = "Command")
        @Element(name = "Command", required = false)
        private Command command;

        private Input() {
        }

        public Command command() {
            return command;
        }
    }
}
