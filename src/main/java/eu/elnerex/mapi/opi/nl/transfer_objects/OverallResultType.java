package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

/**
 * These are the values that can be returned in a ResultType to indicate if the
 *  terminal could process your request.
 */
public enum OverallResultType {

    /**
     * These labels are the exact strings findByValue accepts, so renaming one stops replies
     * carrying the old text from being recognised.
     */
    SUCCESS("Success"),
    FAILURE("Failure"),
    PRINT_LAST_TICKET("PrintLastTicket"),
    DEVICE_UNAVAILABLE("DeviceUnavailable"),
    MANAGEMENT("Management"),
    ABORTED("Aborted"),
    TIMED_OUT("TimedOut"),
    FORMAT_ERROR("FormatError"),
    PARSING_ERROR("ParsingError"),
    VALIDATION_ERROR("ValidationError"),
    MISSING_MANDATORY_DATA("MissingMandatoryData");

    private String value;

    OverallResultType(String inputValue) {
        this.value = inputValue;
    }

    public final String value() {
        return value;
    }

    /**
     * The match is case-sensitive and exact. Null or unknown text gives an empty Optional.
     */
    public static Optional<OverallResultType> findByValue(String searchLabel) {
        for (OverallResultType enumItem : values()) {
            if (enumItem.value().equals(searchLabel)) {
                return Optional.of(enumItem);
            }
        }
        return Optional.empty();
    }
}
