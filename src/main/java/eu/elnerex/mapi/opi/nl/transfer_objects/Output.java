/*
 * Holds one output instruction for a display or printer as it is read from and written to XML by
 * two binding libraries, both driven by the same field annotations. Enum and numeric values are
 * stored as raw wire strings, so an unmarshalled document keeps whatever text it carried. The
 * accessors convert that text into OutDeviceTargetType, OutResultType, TicketType and int on each
 * call. OutputBuilder collects typed values, converts them to those strings and passes them to the
 * public constructor in build().
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.DisplayText;
import eu.elnerex.mapi.opi.core.MainText;
import eu.elnerex.mapi.opi.core.util.UsefulMethods;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * Output to be presented on a display or printed on a device suited for that, as selected by the OutDeviceTarget.
 */
public class Output {

    /**
     * Kept as text rather than an enum, so unknown or missing values survive unmarshalling;
     * outDeviceTarget() does the conversion.
     */
    @XmlAttribute(name = "OutDeviceTarget")
    @Attribute(name = "OutDeviceTarget", required = false)
    private String outDeviceTarget;
    @XmlAttribute(name = "ReceiptCopies")
    @Attribute(name = "ReceiptCopies", required = false)
    private String receiptCopies;
    @XmlAttribute(name = "TicketType")
    @Attribute(name = "TicketType", required = false)
    private String ticketType;
    @XmlAttribute(name = "OutResult")
    @Attribute(name = "OutResult", required = false)
    private String outResult;
    /**
     * Serialized inline, so each TextLine appears as a sibling element directly inside Output,
     * with no wrapper element.
     */
    @XmlElement(name = "TextLine")
    @ElementList(entry = "TextLine", required = false, inline = true)
    private List<TextLine> textLines;
    @XmlElement(name = "MainText")
    @Element(name = "MainText", required = false)
    private MainText mainText;
    @XmlElement(name = "SubText")
    @Element(name = "SubText", required = false)
    private DisplayText subText;
    @XmlElement(name = "E-ReceiptUrl")
    @Element(name = "E-ReceiptUrl", required = false)
    private EReceipt eReceipt;
    @XmlElement(name = "Logo")
    @Element(name = "Logo", required = false)
    private String logo;
    @XmlElement(name = "LogoBitmap")
    @Element(name = "LogoBitmap", required = false)
    private LogoBitmap logoBitmap;
    @XmlElement(name = "BarcodeBitmap")
    @Element(name = "BarcodeBitmap", required = false)
    private BarcodeBitmap barcodeBitmap;
    @XmlElement(name = "BarCode")
    @Element(name = "BarCode", required = false)
    private BarCode barCode;

    public static OutputBuilder builder() {
        return new OutputBuilder();
    }

    public Output(
            String outDeviceTarget, String receiptCopies, String ticketType, String outResult, List<TextLine> textLines, MainText mainText, DisplayText subText, EReceipt eReceipt, String logo, LogoBitmap logoBitmap, BarcodeBitmap barcodeBitmap, BarCode barCode
    ) {
        this.outDeviceTarget = outDeviceTarget;
        this.receiptCopies = receiptCopies;
        this.ticketType = ticketType;
        this.outResult = outResult;
        this.textLines = textLines;
        this.mainText = mainText;
        this.subText = subText;
        this.eReceipt = eReceipt;
        this.logo = logo;
        this.logoBitmap = logoBitmap;
        this.barcodeBitmap = barcodeBitmap;
        this.barCode = barCode;
    }

    private Output() {
        // Private constructor for building output via Simple XML Serialization
    }

    private Output(String outDeviceTarget, String receiptCopies, String ticketType, String outResult, List<TextLine> textLines, MainText mainText, DisplayText subText, EReceipt eReceipt) {
        this.outDeviceTarget = outDeviceTarget;
        this.receiptCopies = receiptCopies;
        this.ticketType = ticketType;
        this.outResult = outResult;
        this.textLines = textLines;
        this.mainText = mainText;
        this.subText = subText;
        this.eReceipt = eReceipt;
    }

    public OutDeviceTargetType outDeviceTarget() {
        // Calls get() on the lookup, so a missing or unrecognized OutDeviceTarget attribute throws
        // NoSuchElementException instead of returning null.
        return OutDeviceTargetType.findByValue(outDeviceTarget).get();
    }

    /**
     * Returns -1 as a sentinel when UsefulMethods.notAnEmptyString rejects the stored text.
     * Otherwise "2" becomes 2, and non-numeric text such as "two" makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int receiptCopies() {
        if (UsefulMethods.notAnEmptyString(receiptCopies)) {
            return Integer.parseInt(receiptCopies);
        } else {
            return -1;
        }
    }

    public TicketType ticketType() {
        // An absent or unrecognized TicketType attribute reads as CUSTOMER_RECEIPT, which matches
        // the builder not writing that value.
        return TicketType.findByValue(ticketType).orElse(TicketType.CUSTOMER_RECEIPT);
    }

    public OutResultType outResult() {
        // Like outDeviceTarget(), this throws NoSuchElementException when the OutResult attribute
        // is missing or holds text that matches no OutResultType constant.
        return OutResultType.findByValue(outResult).get();
    }

    public List<TextLine> textLines() {
        return UsefulMethods.unmodifiableList(this.textLines);
    }

    public MainText mainText() {
        return mainText;
    }

    public DisplayText subText() {
        return subText;
    }

    public EReceipt eReceipt() {
        return eReceipt;
    }

    public LogoBitmap logoBitmap() {
        return logoBitmap;
    }

    public BarcodeBitmap barcodeBitmap() {
        return barcodeBitmap;
    }

    public BarCode barCode() {
        return barCode;
    }

    /**
     * Accumulates typed values and stores them already converted to the strings that Output keeps.
     * Each setter overwrites the previous value and returns the same builder for chaining.
     */
    public static class OutputBuilder {
        private String outDeviceTarget;
        private String receiptCopies;
        private String ticketType;
        private String outResult;
        private List<TextLine> textLines;
        private MainText mainText;
        private DisplayText subText;
        private EReceipt eReceipt;
        private String logo;
        private LogoBitmap logoBitmap;
        private BarcodeBitmap barcodeBitmap;
        private BarCode barCode;

        OutputBuilder() {
        }

        /**
         * Reads the wire string from the argument, so passing null throws NullPointerException.
         */
        public OutputBuilder outDeviceTarget(OutDeviceTargetType outDeviceTarget) {
            this.outDeviceTarget = outDeviceTarget.value();
            return this;
        }

        /**
         * Stored as decimal text: 3 becomes "3", which receiptCopies() on the built Output parses
         * back to 3.
         */
        public OutputBuilder receiptCopies(int receiptCopies) {
            this.receiptCopies = String.valueOf(receiptCopies);
            return this;
        }

        public OutputBuilder ticketType(TicketType ticketType) {
            // CUSTOMER_RECEIPT is not written and the field is left untouched; when the attribute
            // is unset, Output.ticketType() reports CUSTOMER_RECEIPT anyway. Any other type is
            // stored as its wire string.
            if (ticketType != TicketType.CUSTOMER_RECEIPT) {
                this.ticketType= ticketType.value();
            }
            return this;
        }

        public OutputBuilder outResult(OutResultType outResult) {
            this.outResult= outResult.value();
            return this;
        }

        public OutputBuilder textLines(String[] textLines) {
            // A fresh list replaces any earlier one, and each string is wrapped in its own
            // TextLine in array order. An empty array yields an empty list, while a null array
            // throws NullPointerException in the loop.
            this.textLines = new ArrayList<>();
            for (String eachTextLine : textLines) {
                this.textLines.add(new TextLine(eachTextLine));
            }
            return this;
        }

        public OutputBuilder mainText(MainText mainText) {
            this.mainText= mainText;
            return this;
        }

        public OutputBuilder subText(DisplayText subText) {
            this.subText = subText;
            return this;
        }

        public OutputBuilder eReceipt(EReceipt eReceipt) {
            this.eReceipt = eReceipt;
            return this;
        }

        public OutputBuilder logo(String logo) {
            this.logo = logo;
            return this;
        }

        public OutputBuilder logoBitmap(LogoBitmap logoBitmap) {
            this.logoBitmap= logoBitmap;
            return this;
        }

        public OutputBuilder barcodeBitmap(BarcodeBitmap barcodeBitmap) {
            this.barcodeBitmap = barcodeBitmap;
            return this;
        }

        public OutputBuilder barCode(BarCode barCode) {
            this.barCode = barCode;
            return this;
        }

        public Output build() {
            // The builder's list reference goes into Output unchanged. A later textLines call on
            // the builder creates a new list, so outputs already built are not affected, and build
            // can be called more than once.
            return new Output(outDeviceTarget, receiptCopies, ticketType,
                    outResult, textLines, mainText, subText, eReceipt, logo, logoBitmap, barcodeBitmap, barCode);
        }

        @Override
        public String toString() {
            // Lists the pending builder fields in declaration order, showing the converted strings
            // rather than the typed values passed in.
            return "Output.OutputBuilder(outDeviceTarget=" + this.outDeviceTarget + ", receiptCopies=" + this.receiptCopies + ", ticketType=" + this.ticketType + ", outResult=" + this.outResult + ", textLines=" + this.textLines + ", mainText=" + this.mainText + ", subText=" + this.subText + ", eReceipt=" + this.eReceipt + ", logo=" + this.logo + ", logoBitmap=" + this.logoBitmap + ", barcodeBitmap=" + this.barcodeBitmap + ", barCode=" + this.barCode + ")";
        }
    }
}
