/*
 * Simple XML mapping of one extra receipt text: deviceTarget becomes the attribute and text the
 * element content, and either may be missing when read. The builder fills one new instance field
 * by field.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * Extra receipt text for one device: {@code <AdditionalText DeviceTarget="Printer">lines</AdditionalText>}.
 */
public class AdditionalReceiptText {

    @Attribute(name = "DeviceTarget", required = false)
    private String deviceTarget;

    @Text(required = false)
    private String text;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build() hands out this same object, so setters called afterwards change the built text
         * too; use one builder per text.
         */
        private final AdditionalReceiptText construction = new AdditionalReceiptText();

        public Builder text(String text) {
            construction.text = text;
            return this;
        }

        public Builder deviceTarget(String deviceTarget) {
            construction.deviceTarget = deviceTarget;
            return this;
        }

        public AdditionalReceiptText build() {
            return construction;
        }
    }
}
