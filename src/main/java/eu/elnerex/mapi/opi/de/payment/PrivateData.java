package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.ConfigData;

/**
 * The PrivateData element of an OPI-DE request.
 */
public interface PrivateData {

    default ConfigData configData() {
        return null;
    }
}
