/*
 * A receipt barcode given as a type and a number, plus bitmap data and its hash; all four fields
 * are plain strings.
 */
package eu.elnerex.mapi.core.payment.receipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * A barcode printed on a receipt.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class Barcode {
    private String barcodeType;
    private String barcodeNr;
    private String bitmapData;
    private String bitmapHash;
}
