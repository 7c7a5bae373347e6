/*
 * Builds the DeviceResponse XML that answers a DeviceRequest, copying its RequestID and adding a
 * workstation id. The from methods produce one of four shapes: a failure result, an Input carrying
 * the entered value, a bare success for dispenser requests, or an Output echoing the request's
 * output target. The nested types' private fields are set only inside from.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Namespace;
import hidden.org.simpleframework.xml.NamespaceList;
import hidden.org.simpleframework.xml.Root;

@Root(name = "DeviceResponse")
@NamespaceList({
        @Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace")
})
public class DeviceResponse {

    @Attribute(name = "RequestID")
    private String requestId;
    // from never sets requestType, so the attribute falls back to its empty value "Output".
    // overallResult likewise falls back to "Success" in the Input and Output cases, which leave it
    // null.
    @Attribute(name = "RequestType", empty = "Output")
    private RequestType requestType;
    @Element(name = "Output", required = false)
    private Output output;
    @Element(name = "Input", required = false)
    private Input input;
    @Attribute(name = "OverallResult", empty = "Success")
    private String overallResult;
    @Attribute(name = "WorkStationID", required = false)
    protected String workStationID;

    public static class Input {
        @Attribute(name = "InDeviceTarget")
        private DeviceTarget deviceTarget;
        @Element(name = "InputValue")
        private InputValue inputValue;
        @Attribute(name = "FunctionKey")
        private String key;
        @Attribute(name = "InResult")
        private String result;
    }

    public static class InputValue {

        @Element(name = "InNumber", required = false)
        private String inNumber;

        @Element(name = "InString", required = false)
        private String inString;
    }

    // Same as the five-argument form with no function, so any input is answered as InString.
    public static DeviceResponse from(DeviceRequest request, String inString, boolean status, String workStationID) {
        return from(request, inString, status, null, workStationID);
    }

    public static DeviceResponse from(DeviceRequest request, String inString, boolean status, String function, String workStationID) {
        DeviceResponse response = new DeviceResponse();
        response.requestId = request.requestId();
        response.workStationID = workStationID;
        // A true status means failure here. The response then carries only the FAILURE overall
        // result, with no Input or Output.
        if (status) {
            response.overallResult = OverallResultType.FAILURE.value();
        } else {
            // Input takes precedence, so a non-null inString yields an Input even for dispenser
            // requests. For example, function "GetMenu" with inString "3" puts "3" into InNumber,
            // while a null function becomes "" and goes to InString.
            if (inString != null) {
                response.input = new Input();
                response.input.result = OverallResultType.SUCCESS.value();
                response.input.key = "Ok";
                response.input.deviceTarget = DeviceTarget.CASHIER_KEYBOARD;
                response.input.inputValue = new InputValue();
                // numeric input functions answer with InNumber, all others with InString
                switch (function == null ? "" : function) {
                    case "GetDecimals":
                    case "GetMenu": response.input.inputValue.inNumber = inString; break;
                    default: response.input.inputValue.inString = inString; break;
                }
            } else if (request.isDispenser()) {
                response.overallResult = OverallResultType.SUCCESS.value();
            } else {
                // This branch reads the request's Output target, so it expects a request that
                // carried an Output element.
                response.output = new Output(request.output().deviceTarget(), OverallResultType.SUCCESS.value());
            }
        }
        return response;
    }

    public static class Output {
        @Attribute(name = "OutDeviceTarget")
        private DeviceTarget outDeviceTarget;
        @Attribute(name = "OutResult")
        private String result;

        public Output(DeviceTarget deviceTarget, String success) {
            this.outDeviceTarget = deviceTarget;
            this.result = success;
        }
    }
}
