/*
 * Holds an amount with its currency code. JAXB writes the currency as an attribute and the amount
 * as the element text, converted through CurrencyConverter. The class carries no Simple XML
 * annotations; instead, the Tender field that refers to it names a converter for that binder.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.CurrencyConverter;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;

public class TotalAmount {

    @XmlAttribute(name = "Currency")
    private String currency;

    @XmlValue
    @XmlJavaTypeAdapter(CurrencyConverter.class)
    private BigDecimal amount;

    private TotalAmount() {
    }

    public TotalAmount(String currency, BigDecimal amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String currency() {
        return this.currency;
    }


    public BigDecimal amount() {
        return this.amount;
    }

}
