package eu.elnerex.mapi.core;

/**
 * Answer to a terminal menu; passed through to TerminalDelegate.showTerminalOutputMenu.
 */
public interface MenuInputCallback {
}
