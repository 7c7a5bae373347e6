/*
 * Maps a DeviceRequest XML element in the IXRetail namespace, with its optional Input and Output
 * children, through Simple XML annotations. Callers classify a request through the is-methods.
 * isDispenser and isInput compare the RequestType attribute string with RequestType constants. The
 * display and printer checks look at the Output's target and return false when there is no Output.
 * DeviceResponse.from reads requestId, isDispenser and the Output target to build its answer.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;
import hidden.org.simpleframework.xml.Namespace;
import hidden.org.simpleframework.xml.NamespaceList;
import hidden.org.simpleframework.xml.Path;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;

import java.util.ArrayList;
import java.util.List;

@Root(name = "DeviceRequest")
@NamespaceList({
        @Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace")
})
public class DeviceRequest {

    // RequestType and RequestID are the only required attributes, so reading an element that lacks
    // either fails.
    @Attribute(name = "RequestType")
    private String requestType;
    @Attribute(name = "POPID", required = false)
    protected String popId;
    @Element(name = "Output", required = false)
    private Output output;
    @Element(name = "Input", required = false)
    private Input input;


    @Attribute(name = "RequestID")
    private String requestId;

    private boolean printerReceiptOutput;
    private boolean printerOut;
    // Each output check is null-safe, so a request with only an Input answers false to all three.
    public boolean isDisplayOut() {
        return output != null && DeviceTarget.CASHIER_DISPLAY.equals(output.deviceTarget);
    }

    // The attribute must match the constant's toString exactly. A value differing in case or
    // spelling gives false.
    public boolean isDispenser() {
        return RequestType.DISPENSER.toString().equals(requestType);
    }

    public boolean isPrinterOut() {
        return output != null && DeviceTarget.PRINTER.equals(output.deviceTarget);
    }

    public boolean isPrinterReceiptOutput() {
        return output != null &&  DeviceTarget.PRINTER_RECEIPT.equals(output.deviceTarget);
    }

    public boolean isInput() {
        return RequestType.INPUT.toString().equals(requestType);
    }

    public Output output() {
        return output;
    }

    public Input input() {
        return input;
    }

    public String requestId() {
        return requestId;
    }

    @Override
    public String toString() {
        // Leaves out the request type, the request id and the input.
        return "DeviceRequest{" +
                "output=" + output +
                ", popId='" + popId + '\'' +
                '}';
    }

    @Root(name = "Input")
    public static class Input {
        @Attribute(name = "InDeviceTarget", required = false)
        private DeviceTarget deviceTarget;
        /**
         * command is the text of a Command child element, and length comes from a Length attribute
         * on that same Command element. length stays 0 when the attribute is missing.
         */
        @Path("Command")
        @Text
        private String command;
        @Attribute(name = "Length", required = false)
        @Path("Command")
        private int length;

        public String command() {
            return command;
        }

        public int length() {
            return length;
        }

        public DeviceTarget deviceTarget() {
            return deviceTarget;
        }

        @Override
        public String toString() {
            return "Input{" +
                    "command=" + command +
                    ", deviceTarget='" + deviceTarget + '\'' +
                    '}';
        }
    }

    @Root(name = "Output")
    public static class Output {
        @Attribute(name = "OutDeviceTarget")
        private DeviceTarget deviceTarget;
        /**
         * Each TextLine element becomes one list entry, in document order. With none present, the
         * list stays empty.
         */
        @ElementList(entry = "TextLine", inline = true, required = false)
        private List<String> textLines = new ArrayList<>();

        public List<String> textLines() {
            return textLines;
        }

        public DeviceTarget deviceTarget() {
            return deviceTarget;
        }

        @Override
        public String toString() {
            return "Output{" +
                    "textLines=" + textLines +
                    ", deviceTarget='" + deviceTarget + '\'' +
                    '}';
        }
    }
}
