/*
 * Carries card details as plain strings: a card value, the PAN, the PAN hash and the expiry date.
 * Instances are created through the nested Builder and read through two sets of accessors that
 * return the same fields.
 */
package eu.elnerex.mapi.core.payment;

public class PaymentCard {

    private String card;

    private String pan;
    private String panHash;
    private String expiryDate;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the card field; getCard() returns the same value under the other naming style.
     */
    public String cardCircuit() {
        return this.card;
    }

    public String pan() {
        return this.pan;
    }

    public String expiryDate() {
        return this.expiryDate;
    }

    public String panHash() {
        return panHash;
    }

    private PaymentCard() {
    }

    private PaymentCard(String card, String pan, String panHash, String expiryDate) {
        this.card = card;
        this.pan = pan;
        this.panHash = panHash;
        this.expiryDate = expiryDate;
    }

    /**
     * Prints every field as stored, with the card field shown under the label cardCircuit.
     */
    @Override
    public String toString() {
        return "PaymentCard{cardCircuit=" + card + ", pan='" + pan + "', panHash='" + panHash + "', expiryDate='"
                + expiryDate + "'}";
    }

    public String getCard() {
        return card;
    }

    public String getPan() {
        return pan;
    }

    public String getPanHash() {
        return panHash;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public static class Builder {
        private String card;
        private String expiryDate;
        private String pan;
        private String panHash;

        /**
         * Package-private, so code outside this package gets a builder via PaymentCard.builder().
         */
        Builder() {
        }

        /**
         * Any field that was never set is passed as null; no field is required.
         */
        public PaymentCard build() {
            return new PaymentCard(card, pan, panHash, expiryDate);
        }

        public Builder card(String card) {
            this.card = card;
            return this;
        }

        public Builder expiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }

        public Builder pan(String pan) {
            this.pan = pan;
            return this;
        }

        public Builder panHash(String panHash) {
            this.panHash = panHash;
            return this;
        }

        @Override
        public String toString() {
            return "PaymentCard.Builder(card=" + card + ", pan=" + pan + ", panHash=" + panHash + ", expiryDate="
                    + expiryDate + ")";
        }
    }
}
