package eu.elnerex.mapi.core.payment.receipt;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Additional text lines printed on the receipt of the given device.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class AdditionalReceiptTextRequest {
    private List<String> text;
    private ReceiptDeviceTarget receiptDeviceTarget;
}
