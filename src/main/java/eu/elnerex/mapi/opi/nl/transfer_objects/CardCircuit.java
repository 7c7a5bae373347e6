package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;

/**
 * One card circuit of a response's CardCircuitCollection: the element text is the circuit name.
 */
@Root(name = "CardCircuit")
public class CardCircuit {

    @XmlAttribute(name = "CardCircuitState")
    @Attribute(name = "CardCircuitState", required = false)
    private String cardCircuitState;

    @XmlValue
    @Text(required = false)
    private String cardCircuit;

    private CardCircuit() {
    }
}
