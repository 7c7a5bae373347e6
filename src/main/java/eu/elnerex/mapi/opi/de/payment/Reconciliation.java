package eu.elnerex.mapi.opi.de.payment;

import hidden.org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Reconciliation element of a ServiceResponse: one TotalAmount per card circuit.
 */
public class Reconciliation {

    @ElementList(entry = "TotalAmount", inline = true, required = false)
    private List<TotalAmount> totalAmount = new ArrayList<>();

    public List<TotalAmount> totalAmount() {
        return totalAmount;
    }
}
