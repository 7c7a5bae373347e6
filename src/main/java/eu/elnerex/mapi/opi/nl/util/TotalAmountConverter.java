/*
 * Maps a TotalAmount to and from one XML element. The Currency attribute holds the currency and
 * the element text holds the amount, which CurrencyConverter parses and formats.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import hidden.org.simpleframework.xml.convert.Converter;
import hidden.org.simpleframework.xml.stream.InputNode;
import hidden.org.simpleframework.xml.stream.OutputNode;

/**
 * Reads and writes {@code <TotalAmount Currency="EUR">12.50</TotalAmount>}.
 */
public class TotalAmountConverter implements Converter<TotalAmount> {

    private final CurrencyConverter currencyConverter = new CurrencyConverter();

    @Override
    public TotalAmount read(InputNode node) throws Exception {
        InputNode currency = node.getAttribute("Currency");
        String value = node.getValue();
        // A missing attribute gives a null currency, and missing or blank text gives a null
        // amount, so an empty element still yields a TotalAmount.
        return new TotalAmount(currency != null ? currency.getValue() : null,
                value != null && !value.trim().isEmpty() ? currencyConverter.unmarshal(value) : null);
    }

    @Override
    public void write(OutputNode node, TotalAmount totalAmount) {
        // Null parts are left out rather than written empty.
        if (totalAmount.currency() != null) {
            node.setAttribute("Currency", totalAmount.currency());
        }
        if (totalAmount.amount() != null) {
            node.setValue(currencyConverter.marshal(totalAmount.amount()));
        }
    }
}
