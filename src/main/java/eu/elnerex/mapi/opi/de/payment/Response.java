package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.requests.ResultState;

import hidden.org.simpleframework.xml.Attribute;

/**
 * Attributes common to the terminal's CardServiceResponse and ServiceResponse. The subclasses map
 * RequestID, WorkStationID and Terminal themselves.
 */
public class Response {

    @Attribute(name = "OverallResult", required = false)
    protected ResultState overallResult;

    @Attribute(name = "RequestType", required = false)
    protected RequestType requestType;

    public ResultState overallResult() {
        return overallResult;
    }

    public RequestType requestType() {
        return requestType;
    }

    @Override
    public String toString() {
        return "Response{overallResult=" + overallResult + ", requestType=" + requestType + "}";
    }
}
