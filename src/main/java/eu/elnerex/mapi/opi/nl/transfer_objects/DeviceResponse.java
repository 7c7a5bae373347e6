/*
 * Builds the POS's reply to a device request for XML writing. DeviceResponseBuilder sets the
 * header attributes and attaches an Output or Input. The static helpers make those parts:
 * buildOutput gives an output acknowledgement, buildInput a cashier answer and buildAbortInput an
 * aborted input. build() returns the builder's single instance rather than a copy, so setter calls
 * made later still change a response already built.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlRootElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;

/**
 * The POS's answer to a DeviceRequest, carrying the same RequestID.
 */
@XmlRootElement
@Root(name = "DeviceResponse")
public class DeviceResponse {

    /**
     * The field initializer applies in both Input constructors, so every Input names the cashier
     * keyboard as its InDeviceTarget.
     */
    private static final String CASHIER_KEYBOARD = "CashierKeyboard";

    @XmlAttribute(name = "RequestType")
    @Attribute(name = "RequestType", required = false)
    private String requestType;

    @XmlAttribute(name = "RequestID")
    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @XmlAttribute(name = "WorkstationID")
    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @XmlAttribute(name = "OverallResult")
    @Attribute(name = "OverallResult", required = false)
    private String overallResult;

    @XmlElement(name = "Output")
    @Element(name = "Output", required = false)
    private Output output;

    @XmlElement(name = "Input")
    @Element(name = "Input", required = false)
    private Input input;

    private DeviceResponse() {
    }

    public static DeviceResponseBuilder builder() {
        return new DeviceResponseBuilder();
    }

    /**
     * An output acknowledgement: {@code <Output OutDeviceTarget=".." OutResult=".."/>}.
     */
    public static Output buildOutput(OutDeviceTargetType outDeviceTarget, OutResultType outResult) {
        return Output.builder().outDeviceTarget(outDeviceTarget).outResult(outResult).build();
    }

    /**
     * The cashier's answer to an input command. GetAmount, GetDecimals and GetMenu answer a
     * number; every other command answers a string.
     */
    public static <T> Input buildInput(T value, String command) {
        InputValue inputValue = new InputValue();
        // Any value type is sent as its toString text, and a null value leaves both InNumber and
        // InString null.
        String text = value != null ? value.toString() : null;
        // For example, buildInput(12.5, "GetAmount") puts "12.5" in InNumber, and
        // buildInput("yes", "GetConfirmation") puts "yes" in InString. A null command takes the
        // string branch, because equals is called on the literals.
        if ("GetAmount".equals(command) || "GetDecimals".equals(command) || "GetMenu".equals(command)) {
            inputValue.inNumber = text;
        } else {
            inputValue.inString = text;
        }
        // InResult is always the success value here; an abort goes through buildAbortInput
        // instead.
        return new Input(OutResultType.SUCCESS.value(), inputValue);
    }

    /**
     * The answer when the cashier aborted the input.
     */
    public static Input buildAbortInput() {
        // No InputValue is attached, and InResult carries OverallResultType's aborted value.
        return new Input(OverallResultType.ABORTED.value(), null);
    }

    /**
     * There is no setter for InDeviceTarget and neither constructor sets it, so it keeps its
     * default.
     */
    public static class Input {

        @XmlAttribute(name = "InDeviceTarget")
        @Attribute(name = "InDeviceTarget", required = false)
        private String inDeviceTarget = CASHIER_KEYBOARD;

        @XmlAttribute(name = "InResult")
        @Attribute(name = "InResult", required = false)
        private String inResult;

        @XmlElement(name = "InputValue")
        @Element(name = "InputValue", required = false)
        private InputValue inputValue;

        private Input() {
        }

        private Input(String inResult, InputValue inputValue) {
            this.inResult = inResult;
            this.inputValue = inputValue;
        }
    }

    /**
     * buildInput sets at most one of these two fields, so only that element is written.
     */
    public static class InputValue {

        @XmlElement(name = "InNumber")
        @Element(name = "InNumber", required = false)
        private String inNumber;

        @XmlElement(name = "InString")
        @Element(name = "InString", required = false)
        private String inString;
    }

    public static class DeviceResponseBuilder {
        /**
         * The response is created once with the builder, and each setter changes it directly.
         */
        private final DeviceResponse response = new DeviceResponse();

        /**
         * Package-private, so from other packages builder() is the way in.
         */
        DeviceResponseBuilder() {
        }

        public DeviceResponseBuilder requestType(String requestType) {
            response.requestType = requestType;
            return this;
        }

        public DeviceResponseBuilder requestId(String requestId) {
            response.requestId = requestId;
            return this;
        }

        public DeviceResponseBuilder workstationId(String workstationId) {
            response.workstationId = workstationId;
            return this;
        }

        public DeviceResponseBuilder overallResult(String overallResult) {
            response.overallResult = overallResult;
            return this;
        }

        public DeviceResponseBuilder output(Output output) {
            response.output = output;
            return this;
        }

        public DeviceResponseBuilder input(Input input) {
            response.input = input;
            return this;
        }

        public DeviceResponse build() {
            return response;
        }
    }
}
