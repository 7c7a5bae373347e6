package eu.elnerex.mapi.core.terminal;

/**
 * LOCAL: the terminal is used by this device only, so the SDK guards against overlapping flows.
 */
public enum TerminalAccessedBy {
    LOCAL,
    REMOTE
}
