package eu.elnerex.mapi.core.api.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * Card data typed in by hand for a sale.
 */
@Builder
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class CardInformation {
    private String cardPan;
    private String expiryDate;
    private String cvv2;
}
