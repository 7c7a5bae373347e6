/*
 * Wraps the card circuit list of a service response so that, in Simple XML, each CardCircuit
 * element sits directly inside the collection element with no further wrapper.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.ElementList;

import java.util.List;

public class ResponseCardCircuitCollection {

    @XmlElement(name = "CardCircuit")
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    private List<CardCircuit> cardCircuits;

    public ResponseCardCircuitCollection(List<CardCircuit> cardCircuits) {
        this.cardCircuits = cardCircuits;
    }

    public ResponseCardCircuitCollection() {
    }


    public List<CardCircuit> cardCircuits() {
        return this.cardCircuits;
    }

}
