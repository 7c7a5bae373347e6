/*
 * Reads each inline RequestType element into a RequestType value, in a list that starts out empty.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;

import hidden.org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * The request types a terminal supports (PrivateData/RequestTypes).
 */
public class RequestTypes {

    @ElementList(entry = "RequestType", inline = true, required = false)
    public List<RequestType> requestTypes = new ArrayList<>();
}
