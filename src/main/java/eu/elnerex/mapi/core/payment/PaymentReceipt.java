/*
 * Holds one receipt: a list of formatted text lines, optional signature bytes, a logo, a barcode
 * and a printing-required flag. Instances are built through PaymentReceiptBuilder, which accepts
 * either formatted lines directly or plain strings that it turns into singly formatted lines. The
 * fluent accessors formattedTextLines() and signature() hand out an unmodifiable view and a byte
 * copy. The get-prefixed accessors return the stored references instead.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PaymentReceipt {

    private List<TextLine> formattedTextLines;
    private byte[] signature;
    private Logo logo;
    private Barcode barcode;
    private Boolean printingRequired;

    private PaymentReceipt() {
    }

    private PaymentReceipt(List<TextLine> formattedTextLines, byte[] signature) {
        this.formattedTextLines = formattedTextLines;
        this.signature = signature;
    }

    /**
     * Extracts each line's text in order. It iterates formattedTextLines directly, so a receipt
     * built without lines throws NullPointerException here and therefore also from toString.
     */
    public List<String> plainTextLines() {
        List<String> linesPlainText = new ArrayList<>();
        for (TextLine formattedTextLine : formattedTextLines) {
            linesPlainText.add(formattedTextLine.text());
        }
        return linesPlainText;
    }

    /**
     * Returns a read-only view of the stored list: callers cannot modify it, but later changes to
     * the list that was passed to the builder still show through.
     */
    public List<TextLine> formattedTextLines() {
        return formattedTextLines != null ? Collections.unmodifiableList(formattedTextLines) : null;
    }

    /**
     * Returns a fresh copy so callers cannot alter the stored bytes; a null signature stays null.
     */
    public byte[] signature() {
        return signature == null ? signature : Arrays.copyOf(signature, signature.length);
    }

    @Override
    public String toString() {
        // Includes only the line texts and the signature bytes; the logo, barcode and printing
        // flag are left out.
        return "PaymentReceipt{" +
                "lines=" + plainTextLines() +
                ", customerSignature=" + Arrays.toString(signature) +
                '}';
    }

    /**
     * Fluent API Builder for PaymentReceipt
     */
    public static PaymentReceiptBuilder builder() {
        return new PaymentReceiptBuilder();
    }

    /**
     * Stores every argument by reference, without copying; the builder's build() calls this
     * constructor.
     */
    public PaymentReceipt(List<TextLine> formattedTextLines, byte[] signature, Logo logo, Barcode barcode, Boolean printingRequired) {
        this.formattedTextLines = formattedTextLines;
        this.signature = signature;
        this.logo = logo;
        this.barcode = barcode;
        this.printingRequired = printingRequired;
    }

    public List<TextLine> getFormattedTextLines() {
        return formattedTextLines;
    }

    /**
     * Unlike signature(), this returns the stored array itself, so writes to it change this
     * receipt.
     */
    public byte[] getSignature() {
        return signature;
    }

    public Logo getLogo() {
        return logo;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public Boolean getPrintingRequired() {
        return printingRequired;
    }

    public static class PaymentReceiptBuilder {
        private Barcode barcode;
        private List<TextLine> formattedTextLines;
        private Logo logo;
        private Boolean printingRequired;
        private byte[] signature;

        /**
         * Package-private, so outside code uses PaymentReceipt.builder().
         */
        PaymentReceiptBuilder() {
        }

        public PaymentReceipt.PaymentReceiptBuilder barcode(Barcode barcode) {
            this.barcode = barcode;
            return this;
        }

        /**
         * Any value never set is passed as null.
         */
        public PaymentReceipt build() {
            return new PaymentReceipt(this.formattedTextLines, this.signature, this.logo, this.barcode, this.printingRequired);
        }

        public PaymentReceipt.PaymentReceiptBuilder formattedTextLines(List<TextLine> formattedTextLines) {
            this.formattedTextLines = formattedTextLines;
            return this;
        }

        public PaymentReceipt.PaymentReceiptBuilder logo(Logo logo) {
            this.logo = logo;
            return this;
        }

        public PaymentReceipt.PaymentReceiptBuilder printingRequired(Boolean printingRequired) {
            this.printingRequired = printingRequired;
            return this;
        }

        public PaymentReceipt.PaymentReceiptBuilder signature(byte[] signature) {
            this.signature = signature;
            return this;
        }

        public String toString() {
            return "PaymentReceipt.PaymentReceiptBuilder(formattedTextLines=" + this.formattedTextLines + ", signature=" + java.util.Arrays.toString(this.signature) + ", logo=" + this.logo + ", barcode=" + this.barcode + ", printingRequired=" + this.printingRequired + ")";
        }

        /**
         * Wraps each string in a TextLine with SINGLE formatting in both formatting positions. It
         * replaces any list set earlier by formattedTextLines(...), so whichever of the two
         * methods is called last wins. A null list throws NullPointerException at the loop.
         */
        public PaymentReceipt.PaymentReceiptBuilder plainTextLines(List<String> plainTextLines) {
            List<TextLine> formattedTextLines = new ArrayList<>();
            for (String plainText : plainTextLines) {
                formattedTextLines.add(new TextLine(plainText, TextlineFormatting.SINGLE, TextlineFormatting.SINGLE));
            }
            this.formattedTextLines = formattedTextLines;
            return this;
        }
    }
}
