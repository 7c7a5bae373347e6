/*
 * Translates printer status strings to constants. There is no fallback constant, so a missing
 * match is reported as an empty Optional instead.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.Optional;

public enum PrinterStatusType {
    AVAILABLE("Available"),
    UNAVAILABLE("Unavailable"),
    PAPER_EMPTY("PaperEmpty"),
    PAPER_LOW("PaperLow");

    private String value;

    PrinterStatusType(String value) {
        this.value = value;
    }

    public final String value() {
        return this.value;
    }

    /**
     * The scan compares exact, case-sensitive strings, so "paperlow" or null gives
     * Optional.empty().
     */
    public static Optional<PrinterStatusType> findByValue(String value) {
        for(PrinterStatusType entry: PrinterStatusType.values()) {
            if (entry.value().equals(value)) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }
}
