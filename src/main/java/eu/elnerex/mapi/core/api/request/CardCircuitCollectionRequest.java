/*
 * Holds a list of card circuits and a card-circuit state, set through a constructor or through
 * fluent setters that change this object and return it for chaining.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuitStateType;

import java.util.List;

public class CardCircuitCollectionRequest {

    /**
     * Only the reference is stored, so later changes to the caller's list show through
     * cardCircuits().
     */
    private List<CardCircuit> cardCircuits;
    private CardCircuitStateType cardCircuitState;

    /**
     * Mutates this instance rather than making a copy, so every holder of the reference sees the
     * new state.
     */
    public CardCircuitCollectionRequest cardCircuitState(final CardCircuitStateType cardCircuitState) {
        this.cardCircuitState = cardCircuitState;
        return this;
    }

    public CardCircuitCollectionRequest cardCircuits(final List<CardCircuit> cardCircuits) {
        this.cardCircuits = cardCircuits;
        return this;
    }

    public CardCircuitCollectionRequest(final List<CardCircuit> cardCircuits, final CardCircuitStateType cardCircuitState) {
        this.cardCircuits = cardCircuits;
        this.cardCircuitState = cardCircuitState;
    }

    public List<CardCircuit> cardCircuits() {
        return this.cardCircuits;
    }

    public CardCircuitStateType cardCircuitState() {
        return this.cardCircuitState;
    }

    /**
     * Leaves cardCircuitState null until cardCircuitState(...) is called.
     */
    public CardCircuitCollectionRequest(final List<CardCircuit> cardCircuits) {
        this.cardCircuits = cardCircuits;
    }
}
