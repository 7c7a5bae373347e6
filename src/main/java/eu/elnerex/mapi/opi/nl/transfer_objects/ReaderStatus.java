/*
 * Holds one reader's status: the Reader attribute names the reader and the element's text carries
 * its status. Because the constructor is private, code builds instances through the nested
 * Builder, which fills one instance and gives it away in build().
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.javax.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;

@Root(name = "ReaderStatus")
public class ReaderStatus {

    @XmlAttribute(name = "Reader")
    @Attribute(name = "Reader", required = false)
    private String reader;
    /**
     * Unlike Reader, this text value is not marked required = false for Simple XML.
     */
    @XmlValue
    @Text
    private String readerStatus;

    private ReaderStatus(){}
    
    public String getReader() {
        return reader;
    }

    public String getValue() {
        return readerStatus;
    }

    public static class Builder {
        private ReaderStatus underConstruction = new ReaderStatus();

        public Builder reader(String reader) {
            this.underConstruction.reader = reader;
            return this;
        }

        public Builder readerStatus(String readerStatus) {
            this.underConstruction.readerStatus = readerStatus;
            return this;
        }

        /**
         * Clears its reference after handing over the instance, so the builder is single-use: a
         * repeated build() returns null and later setters throw NullPointerException.
         */
        public ReaderStatus build() {
            ReaderStatus result = underConstruction;
            underConstruction = null;
            return result;
        }
    }
}
