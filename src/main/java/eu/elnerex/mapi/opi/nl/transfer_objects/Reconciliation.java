/*
 * Holds the reconciliation section of a service response as plain strings plus a list of circuit
 * totals, bound to XML by both JAXB and Simple XML annotations on the fields. Values come from the
 * all-arguments constructor, from fluent setters that each return this so calls chain, or from a
 * binder filling the fields after the no-argument constructor. Every element is optional, so any
 * field may still be null after reading.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;

import java.util.List;

public class Reconciliation {

    /**
     * Fluent setters like this one store the argument as given, null included, and return this.
     * They do no validation or copying, so a list passed here is the caller's own list.
     */
    public Reconciliation circuitTotals(List<CircuitTotal> circuitTotals) {
        this.circuitTotals = circuitTotals;
        return this;
    }

    public Reconciliation clerkID(String clerkID) {
        this.clerkID = clerkID;
        return this;
    }

    public Reconciliation dateOfShift(String dateOfShift) {
        this.dateOfShift = dateOfShift;
        return this;
    }

    public Reconciliation firstTransactionDate(String firstTransactionDate) {
        this.firstTransactionDate = firstTransactionDate;
        return this;
    }

    public Reconciliation lastTransactionDate(String lastTransactionDate) {
        this.lastTransactionDate = lastTransactionDate;
        return this;
    }

    public Reconciliation shiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public Reconciliation status(String status) {
        this.status = status;
        return this;
    }

    /**
     * Dates stay as the raw strings read from or written to XML. Nothing here parses or checks
     * their format, so callers must interpret them.
     */
    @XmlElement(name = "DateOfShift")
    @Element(name = "DateOfShift", required = false)
    private String dateOfShift;

    @XmlElement(name = "ShiftNumber")
    @Element(name = "ShiftNumber", required = false)
    private String shiftNumber;

    @XmlElement(name = "Status")
    @Element(name = "Status", required = false)
    private String status;

    @XmlElement(name = "ClerkID")
    @Element(name = "ClerkID", required = false)
    private String clerkID;

    @XmlElement(name = "FirstTransactionDate")
    @Element(name = "FirstTransactionDate", required = false)
    private String firstTransactionDate;

    @XmlElement(name = "LastTransactionDate")
    @Element(name = "LastTransactionDate", required = false)
    private String lastTransactionDate;

    /**
     * Written as a CircuitTotals wrapper element holding the entries. When the element is absent
     * on input, the field stays null rather than becoming an empty list.
     */
    @XmlElement(name = "CircuitTotals")
    @ElementList(name = "CircuitTotals", required = false)
    private List<CircuitTotal> circuitTotals;

    /**
     * The XML binders need this constructor to create an empty instance before they set the
     * fields.
     */
    public Reconciliation() {
    }

    public Reconciliation(String dateOfShift, String shiftNumber, String status, String clerkID, String firstTransactionDate, String lastTransactionDate, List<CircuitTotal> circuitTotals) {
        this.dateOfShift = dateOfShift;
        this.shiftNumber = shiftNumber;
        this.status = status;
        this.clerkID = clerkID;
        this.firstTransactionDate = firstTransactionDate;
        this.lastTransactionDate = lastTransactionDate;
        this.circuitTotals = circuitTotals;
    }


    public String dateOfShift() {
        return this.dateOfShift;
    }


    public String shiftNumber() {
        return this.shiftNumber;
    }


    public String status() {
        return this.status;
    }


    public String clerkID() {
        return this.clerkID;
    }


    public String firstTransactionDate() {
        return this.firstTransactionDate;
    }


    public String lastTransactionDate() {
        return this.lastTransactionDate;
    }


    public List<CircuitTotal> circuitTotals() {
        return this.circuitTotals;
    }

}
