/*
 * Holds the terminal identifier read from the TerminalID attribute of a response's Terminal
 * element.
 */
package eu.elnerex.mapi.opi.de.payment;

import hidden.org.simpleframework.xml.Attribute;

public class Terminal {

    @Attribute(name = "TerminalID", required = false)
    private String terminalID;

    public Terminal(String terminalID) {
        this.terminalID = terminalID;
    }

    public Terminal() {

    }

    public String terminalID() {
        return terminalID;
    }
}
