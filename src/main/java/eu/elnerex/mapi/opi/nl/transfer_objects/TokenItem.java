/*
 * Holds one token entry as three string attributes, TokenPurpose, Token and SecretID, created
 * through the builder or by the XML binders. The purpose is kept as raw text and is converted to
 * the core TokenPurpose type only when tokenPurpose() is called. An unknown value is therefore
 * stored unchanged when read.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.TokenPurpose;

import hidden.javax.xml.bind.annotation.XmlAttribute;
import hidden.org.simpleframework.xml.Attribute;

public class TokenItem {

    public static TokenItemBuilder builder() {
        return new TokenItemBuilder();
    }

    public static class TokenItemBuilder {
        private String tokenPurpose;
        private String token;
        private String secretID;

        TokenItemBuilder() {
        }

        public TokenItemBuilder tokenPurpose(String tokenPurpose) {
            this.tokenPurpose = tokenPurpose;
            return this;
        }

        public TokenItemBuilder token(String token) {
            this.token = token;
            return this;
        }

        public TokenItemBuilder secretID(String secretID) {
            this.secretID = secretID;
            return this;
        }

        /**
         * Hands the three values to the private constructor without any check. Any value that was
         * not set stays null.
         */
        public TokenItem build() {
            return new TokenItem(this.tokenPurpose, this.token, this.secretID);
        }

        @Override
        public String toString() {
            return "TokenItem.TokenItemBuilder(tokenPurpose=" + this.tokenPurpose + ", token=" + this.token
                    + ", secretID=" + this.secretID + ")";
        }
    }

    @XmlAttribute(name = "TokenPurpose")
    @Attribute(name = "TokenPurpose", required = false)
    private String tokenPurpose;

    @XmlAttribute(name = "Token")
    @Attribute(name = "Token", required = false)
    private String token;

    @XmlAttribute(name = "SecretID")
    @Attribute(name = "SecretID", required = false)
    private String secretID;

    /**
     * Only the XML binders use this constructor; the builder goes through the three-argument one.
     */
    private TokenItem() {
    }

    private TokenItem(String tokenPurpose, String token, String secretID) {
        this.tokenPurpose = tokenPurpose;
        this.token = token;
        this.secretID = secretID;
    }

    public String token() {
        return this.token;
    }


    public String secretID() {
        return this.secretID;
    }

    /**
     * Converts on every call through TokenPurpose.byValue. What comes back for null or unknown
     * text depends on that method.
     */
    public TokenPurpose tokenPurpose() {
        return TokenPurpose.byValue(this.tokenPurpose);
    }

}
