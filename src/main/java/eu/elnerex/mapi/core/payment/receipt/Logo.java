/*
 * A named receipt logo with its bitmap data and a hash of that data, all held as strings.
 */
package eu.elnerex.mapi.core.payment.receipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * A logo printed on a receipt.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class Logo {
    private String name;
    private String bitmapData;
    private String bitmapHash;
}
