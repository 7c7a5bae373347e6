package eu.elnerex.mapi.core.api.request;

/**
 * Administration requests sent with a PrivateData type; description() is that type.
 */
public enum TerminalAdministrationOperationType {
    CONFIG_DATA("GetConfigData");

    private final String description;

    TerminalAdministrationOperationType(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
