/*
 * Text lines for an e-receipt, and whether they go in the header or the footer as chosen by
 * EReceiptTextPlacement.
 */
package eu.elnerex.mapi.core.payment.eReceipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Additional text lines for the e-receipt.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class EReceiptAdditionalTextRequest {
    private List<String> text;
    private EReceiptTextPlacement eReceiptTextPlacement;
}
