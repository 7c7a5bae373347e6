/*
 * Holds the configuration a terminal reports for GetConfigData. It can be created empty or with
 * all three fields, and is read through fluent getters.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Terminal configuration data (PrivateData type GetConfigData).
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
@ToString
public class ConfigData {
    /**
     * Null when the object was created with the no-argument constructor, like the two maps below.
     */
    private List<Locale> availableLanguages;
    private Map<Integer, String> processingUnits;
    private Map<String, String> terminalConfigurationData;
}
