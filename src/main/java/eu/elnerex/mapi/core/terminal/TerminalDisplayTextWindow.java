/*
 * Lists two screen identifiers, each paired with a fixed description string that description()
 * returns.
 */
package eu.elnerex.mapi.core.terminal;

public enum TerminalDisplayTextWindow {
    SCREEN_WAIT_FOR_CARD("ScreenWaitForCard"),
    SCREEN_AT_WAIT_FOR_FOLLOW_UP("ScreenAtWaitForFollowUp");

    private String description;

    public final String description() {
        return this.description;
    }

    private TerminalDisplayTextWindow(String description) {
        this.description = description;
    }

}
