package eu.elnerex.mapi.opi.nl.transfer_objects;

/**
 * Types of the additional texts sent for German Eichrecht data.
 */
public enum AdditionalTextType {
    PUBLIC_KEY("PublicKey"),
    SIGNED_METER_VALUE("SignedMeterValue");

    private final String description;

    AdditionalTextType(String description) {
        this.description = description;
    }

    public final String description() {
        return description;
    }
}
