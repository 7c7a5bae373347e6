package eu.elnerex.mapi.core.terminal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Lines to show in one window of the terminal display.
 */
@AllArgsConstructor
@Getter
@Accessors(fluent = true)
public class TerminalDisplayText {
    private TerminalDisplayTextWindow terminalDisplayTextWindow;
    private List<String> displayLines;
}
