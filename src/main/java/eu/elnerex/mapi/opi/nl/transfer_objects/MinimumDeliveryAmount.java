package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.CurrencyConverter;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;

/**
 * Amount in the element text with a Currency attribute, like TotalAmount. The field that uses it
 * converts it with MinimumDeliveryAmountConverter.
 */
public class MinimumDeliveryAmount {

    @XmlAttribute(name = "Currency")
    private String currency;

    @XmlValue
    @XmlJavaTypeAdapter(CurrencyConverter.class)
    private BigDecimal amount;

    public MinimumDeliveryAmount(String currency, BigDecimal amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String currency() {
        return currency;
    }

    public BigDecimal amount() {
        return amount;
    }
}
