package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.ElementList;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Card circuits a payment may use. Each circuit is written with its wire name.
 */
public class RequestCardCircuitCollection {

    @XmlElement(name = "CardCircuit")
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    private List<String> cardCircuits;

    public RequestCardCircuitCollection(List<eu.elnerex.mapi.core.payment.CardCircuit> cardCircuits) {
        this.cardCircuits = cardCircuits.stream().map(Object::toString).collect(Collectors.toList());
    }
}
