/*
 * Carries the point-of-sale details sent with a request: flags, codes, shift and merchant
 * reference, the status of three printing outputs and a timestamp. Every new instance starts with
 * all three printer statuses set to PrinterStatusType.AVAILABLE and the timestamp set to the
 * moment of creation. The setters return the same object, so callers chain them and override only
 * what differs. Getters parse the stored strings on demand into Date or PrinterStatusType, using
 * one shared formatter.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosData {
    
    /**
     * SimpleDateFormat keeps mutable parsing state and is not thread-safe, so every use of this
     * shared instance is wrapped in a block synchronized on it. The pattern is the date, a literal
     * T, then the time with milliseconds and no zone offset, so the JVM's default time zone
     * applies to both formatting and parsing.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    
    @XmlElement(name= "Adjustment")
    @Element(name = "Adjustment", required = false)
    private Boolean adjustment;
    @XmlAttribute(name = "ApprovalCode")
    @Attribute(name = "ApprovalCode", required = false)
    private String approvalCode;
    @XmlAttribute(name = "IncludeFlexo", required = false)
    @Attribute(name = "IncludeFlexo", required = false)
    private Boolean includeFlexo;
    @XmlAttribute(name = "LanguageCode")
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;
    @XmlAttribute(name = "RequestListOfOpenPreAuthorisations")
    @Attribute(name = "RequestListOfOpenPreAuthorisations", required = false)
    private Boolean requestListOfOpenPreAuthorisations;
    @XmlAttribute(name = "RequestTransactionInformation")
    @Attribute(name = "RequestTransactionInformation", required = false)
    private Boolean requestTransactionInformation;
    @XmlElement(name = "ShiftNumber")
    @Element(name = "ShiftNumber", required = false)
    private String shiftNumber;
    /**
     * Status fields hold wire strings and default to AVAILABLE's value. Their setters accept any
     * string, and the typed getters further down convert back.
     */
    @XmlElement(name = "PrinterStatus")
    @Element(name = "PrinterStatus", required = false)
    private String printerStatus = PrinterStatusType.AVAILABLE.value();
    @XmlElement(name = "JournalPrinterStatus")
    @Element(name = "JournalPrinterStatus", required = false)
    private String journalPrinterStatus = PrinterStatusType.AVAILABLE.value();
    @XmlElement(name = "E-JournalStatus")
    @Element(name = "E-JournalStatus", required = false)
    private String eJournalStatus = PrinterStatusType.AVAILABLE.value();
    /**
     * Evaluated for each instance, so each object is stamped with its own creation time unless
     * posTimeStamp(String) replaces it.
     */
    @XmlElement(name = "POSTimeStamp")
    @Element(name = "POSTimeStamp", required = false)
    private String posTimeStamp = formatNow();
    @XmlElement(name = "MerchantReference")
    @Element(name = "MerchantReference", required = false)
    private String merchantReference;
    
    public PosData adjustment(Boolean adjustment) {
        this.adjustment = adjustment;
        return this;
    }
    
    public PosData approvalCode(String approvalCode) {
        this.approvalCode = approvalCode;
        return this;
    }
    
    public PosData eJournalStatus(String eJournalStatus) {
        this.eJournalStatus = eJournalStatus;
        return this;
    }
    
    public PosData includeFlexo(Boolean includeFlexo) {
        this.includeFlexo = includeFlexo;
        return this;
    }
    
    public PosData journalPrinterStatus(String journalPrinterStatus) {
        this.journalPrinterStatus = journalPrinterStatus;
        return this;
    }
    
    public PosData languageCode(String languageCode) {
        this.languageCode = languageCode;
        return this;
    }
    
    public PosData merchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
        return this;
    }
    
    /**
     * Stores the text without checking it, so a value that does not fit the formatter's pattern
     * fails only later, in posTimeStamp().
     */
    public PosData posTimeStamp(String posTimeStamp) {
        this.posTimeStamp = posTimeStamp;
        return this;
    }
    
    public PosData printerStatus(String printerStatus) {
        this.printerStatus = printerStatus;
        return this;
    }
    
    public PosData requestListOfOpenPreAuthorisations(Boolean requestListOfOpenPreAuthorisations) {
        this.requestListOfOpenPreAuthorisations = requestListOfOpenPreAuthorisations;
        return this;
    }
    
    public PosData requestTransactionInformation(Boolean requestTransactionInformation) {
        this.requestTransactionInformation = requestTransactionInformation;
        return this;
    }
    
    public PosData shiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }
    
    public String merchantReference() {
        return merchantReference;
    }
    
    public PosData() {}
    
    public String approvalCode() {
        return approvalCode;
    }
    
    public String shiftNumber() {
        return shiftNumber;
    }
    
    public Boolean adjustment() {
        return adjustment;
    }
    
    public String languageCode() {
        return languageCode;
    }
    
    public Boolean requestTransactionInformation() {
        return requestTransactionInformation;
    }
    
    public Boolean includeFlexo() {
        return includeFlexo;
    }
    
    public Boolean requestListOfOpenPreAuthorisations() {
        return requestListOfOpenPreAuthorisations;
    }
    
    public PosData(String merchantReference) {
        // The no-argument constructor is empty; the defaults come from the field initializers,
        // which run for this constructor too.
        this();
        this.merchantReference = merchantReference;
    }
    
    public Date posTimeStamp() throws ParseException {
        synchronized (simpleDateFormat) {
            // Parses in SimpleDateFormat's default lenient mode; text that does not start with the
            // expected pattern throws ParseException.
            return simpleDateFormat.parse(posTimeStamp);
        }
    }
    
    /**
     * Called from the posTimeStamp field initializer. The static formatter is already set up by
     * then, because static fields are initialized before any instance is created.
     */
    private static String formatNow() {
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(new Date());
        }
    }
    
    public PrinterStatusType printerStatus() {
        // Uses get(), so a status string that PrinterStatusType.findByValue cannot match throws
        // NoSuchElementException. The other two status getters behave the same way.
        return PrinterStatusType.findByValue(printerStatus).get();
    }
    
    public PrinterStatusType journalPrinterStatus() {
        return PrinterStatusType.findByValue(journalPrinterStatus).get();
    }
    
    public PrinterStatusType eJournalStatus() {
        return PrinterStatusType.findByValue(eJournalStatus).get();
    }
}
