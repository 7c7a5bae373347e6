/*
 * Main customer-display text handed to showOnCustomerDisplay, with a text id and a language code
 * alongside the text itself.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The main text for the customer display.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class MainTextRequest {
    private String text;
    private String textId;
    private String languageCode;
}
