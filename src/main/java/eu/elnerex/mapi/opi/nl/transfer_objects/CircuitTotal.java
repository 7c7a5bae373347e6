/*
 * Holds one reconciliation total parsed from XML: card circuit and payment type attributes, a
 * payment count and a TotalAmount child. All four accessors return null when their value is
 * absent.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.convert.Convert;

/**
 * Totals of one card circuit and payment type in a reconciliation.
 */
@Root(name = "CircuitTotal")
public class CircuitTotal {

    @XmlAttribute(name = "CardCircuit")
    @Attribute(name = "CardCircuit", required = false)
    private String cardCircuit;

    @XmlAttribute(name = "PaymentType")
    @Attribute(name = "PaymentType", required = false)
    private String paymentType;

    /**
     * This is a boxed Integer, so a missing NumberPayments attribute reads as null rather than
     * zero.
     */
    @XmlAttribute(name = "NumberPayments")
    @Attribute(name = "NumberPayments", required = false)
    private Integer numberPayments;

    /**
     * TotalAmountConverter, not Simple XML's default mapping, handles this element.
     */
    @XmlElement(name = "TotalAmount")
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    private CircuitTotal() {
    }

    public String cardCircuit() {
        return cardCircuit;
    }

    public String paymentType() {
        return paymentType;
    }

    public Integer numberPayments() {
        return numberPayments;
    }

    public TotalAmount totalAmount() {
        return totalAmount;
    }
}
