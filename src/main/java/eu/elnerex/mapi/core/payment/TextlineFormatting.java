/*
 * Maps text-line size values to SINGLE or DOUBLE, and treats a missing value as SINGLE.
 */
package eu.elnerex.mapi.core.payment;

import hidden.org.apache.commons.lang3.StringUtils;

public enum TextlineFormatting {

    DOUBLE("double"),
    SINGLE("single");

    private String value;

    TextlineFormatting(final String value) {
        this.value = value;
    }



    /**
     * Null or empty input gives SINGLE; otherwise the text is upper-cased in the default locale
     * and passed to valueOf, so "double" gives DOUBLE and any other name throws
     * IllegalArgumentException.
     */
    public static TextlineFormatting findByValue(final String value) {
        return StringUtils.isEmpty(value)
                ? SINGLE
                : TextlineFormatting.valueOf(value.toUpperCase());
    }

}
