/*
 * Describes a display window by its Name attribute and a list of plain-text DisplayLine elements
 * written one after another without a wrapper. It is built by the builder, by the public
 * two-argument constructor, or by the binders through the public no-argument constructor.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.ElementList;

import java.util.List;

public class Window {

    public static WindowBuilder builder() {
        return new WindowBuilder();
    }

    public static class WindowBuilder {
        private String targetWindow;
        private List<String> displayLines;

        WindowBuilder() {
        }

        public WindowBuilder targetWindow(String targetWindow) {
            this.targetWindow = targetWindow;
            return this;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show in the
         * built window.
         */
        public WindowBuilder displayLines(List<String> displayLines) {
            this.displayLines = displayLines;
            return this;
        }

        public Window build() {
            return new Window(this.targetWindow, this.displayLines);
        }

        @Override
        public String toString() {
            return "Window.WindowBuilder(targetWindow=" + this.targetWindow + ", displayLines=" + this.displayLines + ")";
        }
    }

    public Window(String targetWindow, List<String> displayLines) {
        this.targetWindow = targetWindow;
        this.displayLines = displayLines;
    }

    public Window() {
    }

    @XmlAttribute(name = "Name")
    @Attribute(name = "Name", required = false)
    private String targetWindow;

    /**
     * A window read with no DisplayLine elements keeps this field null rather than an empty list.
     */
    @XmlElement(name = "DisplayLine")
    @ElementList(entry = "DisplayLine", inline = true, required = false)
    private List<String> displayLines;

    public String targetWindow() {
        return this.targetWindow;
    }

    public List<String> displayLines() {
        return this.displayLines;
    }

}
