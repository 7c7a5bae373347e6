/*
 * Maps each outcome reported for an output request to its wire string and back. findByValue
 * compares exact, case-sensitive text against every constant, so an unknown label, a different
 * case or null gives Optional.empty() rather than an exception.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

/**
 * So you'll figure out what happened after you wanted to print out something.
 */
public enum OutResultType {
    
    SUCCESS("Success"),
    FAILURE("Failure"),
    DEVICE_UNAVAILABLE("DeviceUnavailable");
    
    private String value;
    
    OutResultType(String inputValue) {
        this.value = inputValue;
    }
    
    public final String value() {
        return value;
    }
    
    public static Optional<OutResultType> findByValue(String searchLabel) {
        for (OutResultType enumItem : values()) {
            if (enumItem.value().equals(searchLabel)) {
                return Optional.of(enumItem);
            }
        }
        return Optional.empty();
    }
}
