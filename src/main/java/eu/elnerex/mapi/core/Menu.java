package eu.elnerex.mapi.core;

/**
 * A terminal menu shown by the app; passed through to TerminalDelegate.showTerminalOutputMenu.
 */
public class Menu {
}
