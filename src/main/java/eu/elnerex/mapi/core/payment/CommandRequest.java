/*
 * Describes the input a terminal asks the cashier for. The length bounds and the timeout are boxed
 * Integers, so each may be null.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * What input the terminal asks the cashier for.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class CommandRequest {
    private Integer minLength;
    private Integer maxLength;
    private Integer timeOut;
    private String unpredicatableNumber;
    private String command;
}
