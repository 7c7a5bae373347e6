/*
 * Simple XML converter for MinimumDeliveryAmount. It reuses CurrencyConverter for the amount text,
 * so reading and writing match the class's JAXB adapter.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.transfer_objects.MinimumDeliveryAmount;

import hidden.org.simpleframework.xml.convert.Converter;
import hidden.org.simpleframework.xml.stream.InputNode;
import hidden.org.simpleframework.xml.stream.OutputNode;

/**
 * Reads and writes {@code <MinimumDeliveryAmount Currency="EUR">5.00</MinimumDeliveryAmount>}.
 */
public class MinimumDeliveryAmountConverter implements Converter<MinimumDeliveryAmount> {

    private final CurrencyConverter currencyConverter = new CurrencyConverter();

    @Override
    public MinimumDeliveryAmount read(InputNode node) throws Exception {
        InputNode currency = node.getAttribute("Currency");
        String value = node.getValue();
        // A missing Currency gives a null currency, and missing or blank text gives a null amount.
        // Non-numeric text makes BigDecimal throw, which fails the read.
        return new MinimumDeliveryAmount(currency != null ? currency.getValue() : null,
                value != null && !value.trim().isEmpty() ? currencyConverter.unmarshal(value) : null);
    }

    @Override
    public void write(OutputNode node, MinimumDeliveryAmount amount) {
        if (amount.currency() != null) {
            node.setAttribute("Currency", amount.currency());
        }
        // Null parts are skipped. An amount is written with two decimals using HALF_UP, so 5
        // becomes "5.00" and 2.345 becomes "2.35".
        if (amount.amount() != null) {
            node.setValue(currencyConverter.marshal(amount.amount()));
        }
    }
}
