/*
 * Maps a list of card circuits and an optional CardCircuitState attribute to XML through Simple
 * XML annotations; inline puts each CardCircuit element directly inside the parent, with no
 * wrapper element.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.payment.CardCircuit;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

public class CardCircuitCollection {

    @ElementList( required = false, entry = "CardCircuit", inline=true )
    public List<CardCircuit> cardCircuits;

    /**
     * Starts with an empty list, while the other constructor keeps the list it is given, which may
     * be null.
     */
    public CardCircuitCollection(){
        cardCircuits=new ArrayList<>();
    }

    @Attribute(name = "CardCircuitState", required = false)
    public String cardCircuitState;

    public CardCircuitCollection(final List<CardCircuit> cardCircuits, final String cardCircuitState){

        super();

        this.cardCircuits = cardCircuits;

        this.cardCircuitState = cardCircuitState;
    }
}
