/*
 * Describes which card interfaces a card read should use, plus optional hashing settings.
 * Instances come from the full constructor, the no-arg constructor or the builder. The last two
 * fall back to the private default methods, so chip, magnetic stripe and contactless default to
 * true and the Mifare UID read defaults to false. hashAlgorithm and customerSaltIndex have no
 * default and stay null unless given.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.HashAlgorithm;

public class CardReadRequest {

    private boolean chip;
    private boolean magneticStripe;
    private boolean contactless;
    private boolean readMifareUID;
    private HashAlgorithm hashAlgorithm;
    private String customerSaltIndex;

    /**
     * Entry point to the builder from outside this package, since the builder's own constructor
     * has package access.
     */
    public static CardReadRequestBuilder builder() {
        return new CardReadRequestBuilder();
    }

    /**
     * Parameter order differs from field order: hashAlgorithm and customerSaltIndex come before
     * readMifareUID.
     */
    public CardReadRequest(boolean chip, boolean magneticStripe, boolean contactless, HashAlgorithm hashAlgorithm, String customerSaltIndex, boolean readMifareUID) {
        this.chip = chip;
        this.magneticStripe = magneticStripe;
        this.contactless = contactless;
        this.hashAlgorithm = hashAlgorithm;
        this.customerSaltIndex = customerSaltIndex;
        this.readMifareUID = readMifareUID;
    }

    /**
     * Gives the same flags as an empty builder, and likewise leaves hashAlgorithm and
     * customerSaltIndex null.
     */
    public CardReadRequest() {
        this.chip = defaultChip();
        this.magneticStripe = defaultMagneticStripe();
        this.contactless = defaultContactless();
        this.readMifareUID = defaultReadMifareUID();
    }

    public boolean chip() {
        return this.chip;
    }

    public boolean magneticStripe() {
        return this.magneticStripe;
    }

    public boolean contactless() {
        return this.contactless;
    }

    public HashAlgorithm hashAlgorithm() {
        return this.hashAlgorithm;
    }

    public String customerSaltIndex() {
        return this.customerSaltIndex;
    }

    public boolean readMifareUID() {
        return this.readMifareUID;
    }

    /**
     * Shared by the no-arg constructor and build(), so changing a default here changes both paths.
     */
    private static boolean defaultChip() {
        return true;
    }

    private static boolean defaultContactless() {
        return true;
    }

    private static boolean defaultMagneticStripe() {
        return true;
    }

    private static boolean defaultReadMifareUID() {
        return false;
    }

    /**
     * Keeps a value and a Set flag for each boolean, so an explicit false can be told apart from a
     * value that was never given.
     */
    public static class CardReadRequestBuilder {
        // each *Set flag tells whether the value was given explicitly or the default applies
        private boolean chipSet;
        private boolean chipValue;
        private boolean contactlessSet;
        private boolean contactlessValue;
        private String customerSaltIndex;
        private HashAlgorithm hashAlgorithm;
        private boolean magneticStripeSet;
        private boolean magneticStripeValue;
        private boolean readMifareUIDSet;
        private boolean readMifareUIDValue;

        CardReadRequestBuilder() {}

        public CardReadRequest build() {
            // Example: builder().chip(false).build() has chipSet true and yields chip false, while
            // magneticStripe and contactless take their default true and readMifareUID its default
            // false.
            boolean chip = chipSet ? chipValue : CardReadRequest.defaultChip();
            boolean magneticStripe = magneticStripeSet ? magneticStripeValue : CardReadRequest.defaultMagneticStripe();
            boolean contactless = contactlessSet ? contactlessValue : CardReadRequest.defaultContactless();
            boolean readMifareUID = readMifareUIDSet ? readMifareUIDValue : CardReadRequest.defaultReadMifareUID();
            return new CardReadRequest(chip, magneticStripe, contactless, hashAlgorithm, customerSaltIndex, readMifareUID);
        }

        /**
         * Records the value and marks it as given; a later call overwrites the earlier value.
         */
        public CardReadRequestBuilder chip(final boolean chip) {
            this.chipValue = chip;
            this.chipSet = true;
            return this;
        }

        public CardReadRequestBuilder contactless(final boolean contactless) {
            this.contactlessValue = contactless;
            this.contactlessSet = true;
            return this;
        }

        public CardReadRequestBuilder customerSaltIndex(final String customerSaltIndex) {
            this.customerSaltIndex = customerSaltIndex;
            return this;
        }

        public CardReadRequestBuilder hashAlgorithm(final HashAlgorithm hashAlgorithm) {
            this.hashAlgorithm = hashAlgorithm;
            return this;
        }

        public CardReadRequestBuilder magneticStripe(final boolean magneticStripe) {
            this.magneticStripeValue = magneticStripe;
            this.magneticStripeSet = true;
            return this;
        }

        public CardReadRequestBuilder readMifareUID(final boolean readMifareUID) {
            this.readMifareUIDValue = readMifareUID;
            this.readMifareUIDSet = true;
            return this;
        }

        /**
         * Prints the raw stored values, not the defaults build() would apply, so an unset flag
         * shows false here even where build() produces true.
         */
        @Override
        public String toString() {
            return "CardReadRequest.CardReadRequestBuilder(chip$value=" + this.chipValue + ", magneticStripe$value=" + this.magneticStripeValue
                    + ", contactless$value=" + this.contactlessValue + ", hashAlgorithm=" + this.hashAlgorithm + ", customerSaltIndex="
                    + this.customerSaltIndex + ", readMifareUID$value=" + this.readMifareUIDValue + ")";
        }
    }
}
