package eu.elnerex.mapi.core.api.request;

/**
 * Generic terminal operations. Each name must also be a RequestType constant name, and toString()
 * stays the name, because the request type is found by RequestType.valueOf(type.toString()).
 */
public enum TerminalOperationType {
    STATUS,
    INITIALISATION,
    RECONCILIATION,
    RECONCILIATION_WITH_CLOSURE,
    FACTORY_RESET,
    SERVICE_MENU
}
