/*
 * Wraps the list of pre-authorisation records read from XML. Each PreAuthorisationRecord element
 * sits inline inside this element, and the getter returns the stored list as it is.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.javax.xml.bind.annotation.XmlList;
import hidden.org.simpleframework.xml.ElementList;

import java.util.List;

public class PreAuthorisationAdministration {

    @XmlElement(name = "PreAuthorisationRecord")
    @XmlList
    @ElementList(name = "PreAuthorisationRecord", required = false, inline = true)
    private List<PreAuthorisationRecord> preAuthorisationRecords;

    public List<PreAuthorisationRecord> preAuthorisationRecords() {
        return preAuthorisationRecords;
    }
}
