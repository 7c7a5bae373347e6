/*
 * Holds an input command parsed from a device request. The element text is the command name, with
 * optional length bounds, a timeout and an UnpredictableNumber attribute, each returned by its
 * accessor or null when absent.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * Input command of a device request; the element text is the command name (GetChar, GetAmount,
 * GetDecimals, GetMenu, GetConfirmation, ...).
 */
public class Command {

    /**
     * MinLength, MaxLength and TimeOut are boxed Integers, so absent ones read as null and callers
     * must check before unboxing.
     */
    @XmlAttribute(name = "MinLength")
    @Attribute(name = "MinLength", required = false)
    private Integer minLength;

    @XmlAttribute(name = "MaxLength")
    @Attribute(name = "MaxLength", required = false)
    private Integer maxLength;

    @XmlAttribute(name = "TimeOut")
    @Attribute(name = "TimeOut", required = false)
    private Integer timeOut;

    @XmlAttribute(name = "UnpredictableNumber")
    @Attribute(name = "UnpredictableNumber", required = false)
    private String unpredicatableNumber;

    @XmlValue
    @Text(required = false)
    private String command;

    /**
     * Private, so instances come only from XML reading.
     */
    private Command() {
    }

    public Integer minLength() {
        return minLength;
    }

    public Integer maxLength() {
        return maxLength;
    }

    public Integer timeOut() {
        return timeOut;
    }

    public String unpredicatableNumber() {
        return unpredicatableNumber;
    }

    public String command() {
        return command;
    }
}
