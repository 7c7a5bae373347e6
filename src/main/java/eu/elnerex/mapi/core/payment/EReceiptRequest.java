/*
 * Holds an e-receipt URL with its EReceiptUrlStatus; Lombok supplies the all-arguments
 * constructor, the fluent getters and a toString that prints both fields.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.eReceipt.EReceiptUrlStatus;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class EReceiptRequest {
    private String url;
    private EReceiptUrlStatus status;
}
