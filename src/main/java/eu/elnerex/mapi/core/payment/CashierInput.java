/*
 * Pairs an output string with a CommandRequest; both are set once through the Lombok all-arguments
 * constructor and read through fluent getters.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class CashierInput {
    private String output;
    private CommandRequest commandRequest;
}
