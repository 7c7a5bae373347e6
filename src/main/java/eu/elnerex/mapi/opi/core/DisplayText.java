package eu.elnerex.mapi.opi.core;

import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Text;

/**
 * Sub text of a customer display output.
 */
public class DisplayText {

    @XmlValue
    @Text(required = false)
    private String text;

    public DisplayText() {
    }

    public String text() {
        return text;
    }
}
