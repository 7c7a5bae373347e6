/*
 * Holds one processing unit: its number from the PUNumber attribute and its name from the element
 * text. Both are optional, and their accessors return null when they are missing.
 */
package eu.elnerex.mapi.opi.de.payment;

import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;

/**
 * One processing unit of the terminal configuration: {@code <ProcessingUnit PUNumber="1">name</ProcessingUnit>}.
 */
public class ProcessingUnit {

    @Attribute(name = "PUNumber", required = false)
    private Integer processingUnitNumber;

    @Text(required = false)
    private String processingUnitName;

    public ProcessingUnit() {
    }

    /**
     * Lets code build a unit directly instead of parsing one.
     */
    public ProcessingUnit(Integer processingUnitNumber, String processingUnitName) {
        this.processingUnitNumber = processingUnitNumber;
        this.processingUnitName = processingUnitName;
    }

    public Integer processingUnitNumber() {
        return processingUnitNumber;
    }

    public String processingUnitName() {
        return processingUnitName;
    }
}
