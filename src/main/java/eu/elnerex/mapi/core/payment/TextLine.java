/*
 * Holds one line of display text with its height and width formatting and an optional menu item.
 * Lombok supplies a four-argument constructor and fluent getters, and the getX methods add
 * bean-style access.
 */
package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Accessors(fluent = true)
@Getter
public class TextLine {
    private String text;
    private TextlineFormatting height;
    private TextlineFormatting width;
    private String menuItem;

    /**
     * Leaves menuItem null, for lines that are not menu entries.
     */
    public TextLine(String text, TextlineFormatting height, TextlineFormatting width) {
        this.text = text;
        this.height = height;
        this.width = width;
    }

    public String getText() {
        return text;
    }

    public TextlineFormatting getHeight() {
        return height;
    }

    public TextlineFormatting getWidth() {
        return width;
    }

    public String getMenuItem() {
        return menuItem;
    }
}
