/*
 * Serializes as a PrivateData element whose whole body is one optional text value, and is made
 * only through Builder. build hands over the object and drops the builder's reference, so each
 * Builder yields one instance, and calling innerContent after build throws NullPointerException.
 */
package eu.elnerex.mapi.opi.de.payment;

import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;

@Root(name = "PrivateData")
public class PrivateDataInnerString implements PrivateData {

    @Text(required = false)
    private String innerContent;

    private PrivateDataInnerString(){
        super();
    }

    public static class Builder {
        private PrivateDataInnerString instance;

        public Builder() {
            instance = new PrivateDataInnerString();
        }

        public Builder innerContent(String innerContent) {
            instance.innerContent = innerContent;
            return this;
        }

        public PrivateDataInnerString build() {
            PrivateDataInnerString result = instance;
            instance = null;
            return result;
        }
    }
}
