/*
 * One line of a reconciliation: the amount and number of payments for one card circuit and payment
 * type.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The total of one card circuit in a reconciliation.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class ReconciliationCardCircuitTotal {
    private Money amount;
    private CardCircuit cardCircuit;
    private String paymentType;
    /**
     * A primitive, so unlike the object fields it cannot be null.
     */
    private int numberPayments;
}
