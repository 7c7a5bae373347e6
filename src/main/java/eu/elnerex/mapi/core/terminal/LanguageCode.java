/*
 * Pairs each supported language with a two-letter code and a three-letter ISO 639 code, with
 * UNKNOWN as the fallback; fromIso639Value maps a three-letter code back to its constant.
 */
package eu.elnerex.mapi.core.terminal;

import java.util.Arrays;

public enum LanguageCode {
    CS("cs", "ces"),
    DA("da", "dan"),
    DE("de", "deu"),
    EL("el", "ell"),
    EN("en", "eng"),
    ES("es", "spa"),
    FI("fi", "fin"),
    FR("fr", "fra"),
    HU("hu", "hun"),
    IT("it", "ita"),
    NL("nl", "nld"),
    NO("no", "nor"),
    PL("pl", "pol"),
    PT("pt", "por"),
    SK("sk", "slk"),
    SL("sl", "slv"),
    SV("sv", "swe"),
    TR("tr", "tur"),
    UNKNOWN("unknown", "unknown");

    private String value;
    private String iso639Value;

    public static LanguageCode fromIso639Value(String value) {
        if (value != null) {
            // Case-insensitive match, so "DEU" and "deu" both give DE; null or no match gives
            // UNKNOWN, and the input "unknown" matches UNKNOWN directly.
            return Arrays.stream(values()).filter((languageCode) -> {
                return languageCode.iso639Value.equalsIgnoreCase(value);
            }).findFirst().orElse(UNKNOWN);
        } else {
            return UNKNOWN;
        }
    }

    private LanguageCode(String value, String iso639Value) {
        this.value = value;
        this.iso639Value = iso639Value;
    }

    public final String value() {
        return this.value;
    }

    public final String iso639Value() {
        return this.iso639Value;
    }
}
