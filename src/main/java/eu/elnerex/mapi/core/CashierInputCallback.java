package eu.elnerex.mapi.core;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

/**
 * The value the cashier entered; one of the three is set, matching the command asked for.
 */
@Builder
@Getter
@Accessors(fluent = true)
public class CashierInputCallback {
    private String charCommand;
    private BigDecimal numberCommand;
    private Boolean booleanCommand;
}
