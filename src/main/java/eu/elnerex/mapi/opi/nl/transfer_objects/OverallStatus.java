/*
 * Describes the terminal's overall state as received in XML: configuration, identification, reader
 * and local printer status, and terminal status and sub-status. Status values are kept as raw
 * strings and turned into TerminalState and TerminalAction only when their accessors are called.
 * The nested Builder writes straight into a single OverallStatus instance and hands that same
 * instance over in build(), after which the builder can no longer be used.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.TerminalAction;
import eu.elnerex.mapi.core.api.response.result.TerminalState;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlList;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;

import java.util.Arrays;
import java.util.List;

public class OverallStatus {

    @XmlElement(name = "ConfigurationName")
    @Element(name = "ConfigurationName", required = false)
    private String configurationName;
    @XmlElement(name = "ConfigurationVersion")
    @Element(name = "ConfigurationVersion", required = false)
    private String configurationVersion;
    @XmlElement(name = "Identification")
    @Element(name = "Identification", required = false)
    private Identification identification;
    @XmlElement(name = "LocalPrinterStatus")
    @Element(name = "LocalPrinterStatus", required = false)
    private String localPrinterStatus;
    /**
     * Repeated ReaderStatus elements are read inline, without a wrapping list element, into this
     * one list.
     */
    @XmlElement(name = "ReaderStatus")
    @XmlList
    @ElementList(name = "ReaderStatus", required = false, inline = true)
    private List<ReaderStatus> readerStatusList;
    /**
     * The XML element is TerminalSubStatus, but it is held and exposed under the name
     * terminalAction.
     */
    @XmlElement(name = "TerminalSubStatus")
    @Element(name = "TerminalSubStatus", required = false)
    private String terminalAction;
    @XmlElement(name = "TerminalStatus")
    @Element(name = "TerminalStatus", required = false)
    private String terminalState;

    public Identification identification() {
        return identification;
    }

    public String configurationName() {
        return configurationName;
    }

    public String configurationVersion() {
        return configurationVersion;
    }

    public List<ReaderStatus> readerStatusList() {
        // Returns the stored list itself; when it came from the Builder, it is the fixed-size list
        // produced by Arrays.asList.
        return readerStatusList;
    }

    public String localPrinterStatus() {
        return localPrinterStatus;
    }

    public TerminalState terminalState() {
        return TerminalState.findByValue(terminalState);
    }

    public TerminalAction terminalAction() {
        return TerminalAction.findByValue(terminalAction);
    }

    /**
     * Each setter writes directly into the OverallStatus being built, so nothing is copied at
     * build().
     */
    public static class Builder {
        private OverallStatus underConstruction = new OverallStatus();
        
        public Builder identification(Identification identification) {
            this.underConstruction.identification = identification;
            return this;
        }

        public Builder configurationName(String configurationName) {
            this.underConstruction.configurationName = configurationName;
            return this;
        }

        public Builder configurationVersion(String configurationVersion) {
            this.underConstruction.configurationVersion = configurationVersion;
            return this;
        }

        public Builder localPrinterStatus(String localPrinterStatus) {
            this.underConstruction.localPrinterStatus = localPrinterStatus;
            return this;
        }

        public Builder terminalState(String terminalState) {
            this.underConstruction.terminalState = terminalState;
            return this;
        }

        public Builder terminalAction(String terminalAction) {
            this.underConstruction.terminalAction = terminalAction;
            return this;
        }

        public Builder readerStatusList(ReaderStatus... readerStatusList) {
            // Arrays.asList wraps the varargs array, so the list is fixed-size and backed by that
            // array. Calling this with no arguments gives an empty list.
            this.underConstruction.readerStatusList = Arrays.asList(readerStatusList);
            return this;
        }
        
        public OverallStatus build() {
            // The instance is handed out and the reference cleared, so a second build() returns
            // null and any setter called afterwards throws NullPointerException.
            OverallStatus result = underConstruction;
            underConstruction = null;
            return result;
        }
    }
}
