/*
 * Assembles an AdditionalText element for writing: Type and ProcessingStep attributes, an optional
 * DeviceTarget child and a list of Text lines. The builder fills a single instance field by field,
 * and build() returns that same instance without validation. Any part left unset stays null and is
 * not written. The class has no getters, so it exists only to be serialized.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;
import hidden.org.simpleframework.xml.Root;

import java.util.List;

/**
 * Additional text the terminal passes on to the e-receipt, written as an AdditionalText entry of
 * PrivateData.
 */
@Root(name = "AdditionalText")
public class EReceiptAdditionalText {

    @XmlAttribute(name = "Type")
    @Attribute(name = "Type", required = false)
    private String type;

    @XmlAttribute(name = "ProcessingStep")
    @Attribute(name = "ProcessingStep", required = false)
    private String processingStep;

    @XmlElement(name = "DeviceTarget")
    @Element(name = "DeviceTarget", required = false)
    private EReceiptDeviceTarget deviceTarget;

    /**
     * Inline means each AdditionalText is written as a sibling Text element directly under this
     * one with no wrapper, and a null list writes no Text.
     */
    @XmlElement(name = "Text")
    @ElementList(entry = "Text", inline = true, required = false)
    private List<AdditionalText> text;

    private EReceiptAdditionalText() {
    }

    public static EReceiptAdditionalTextBuilder builder() {
        return new EReceiptAdditionalTextBuilder();
    }

    public static class EReceiptAdditionalTextBuilder {
        private final EReceiptAdditionalText construction = new EReceiptAdditionalText();

        EReceiptAdditionalTextBuilder() {
        }

        /**
         * The caller's list itself is stored, so changes made to it before serialization appear in
         * the output.
         */
        public EReceiptAdditionalTextBuilder text(List<AdditionalText> text) {
            construction.text = text;
            return this;
        }

        public EReceiptAdditionalTextBuilder type(String type) {
            construction.type = type;
            return this;
        }

        public EReceiptAdditionalTextBuilder deviceTarget(EReceiptDeviceTarget deviceTarget) {
            construction.deviceTarget = deviceTarget;
            return this;
        }

        public EReceiptAdditionalTextBuilder processingStep(String processingStep) {
            construction.processingStep = processingStep;
            return this;
        }

        public EReceiptAdditionalText build() {
            return construction;
        }
    }
}
