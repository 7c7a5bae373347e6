package eu.elnerex.mapi.core.payment;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One card circuit the terminal accepts.
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class CardCircuits {
    private CardCircuit cardCircuit;
}
