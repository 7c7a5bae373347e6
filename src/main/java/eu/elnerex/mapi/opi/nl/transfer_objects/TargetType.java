/*
 * Maps the two target kinds to the text used for them in XML, and back again.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum TargetType {

    LOCAL("Local"),
    EXTERN("Extern");

    private String value;

    TargetType(String type) {
        this.value = type;
    }

    public final String value() {
        return value;
    }

    /**
     * Matches the text exactly and case-sensitively; null or unknown text gives an empty Optional.
     */
    public static Optional<TargetType> findByValue(String value) {
        for (TargetType type : TargetType.values()) {
            if (type.value().equals(value)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }

}
