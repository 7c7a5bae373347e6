/*
 * Immutable card value: the builder gathers four strings, build() copies them through the private
 * constructor into a new PaymentCard, and the getters read them back. Nothing is checked, so any
 * field may be null, and because each build() makes a new object, one builder can produce several
 * cards.
 */
package eu.elnerex.mapi.opi.nl.domain;

/**
 * Card data taken from an OPI NL card service response. The pan holds the masked card number as
 * the terminal sent it.
 */
public class PaymentCard {

    private final String cardCircuit;
    private final String pan;
    private final String expiryDate;
    private final String cardUID;

    /**
     * Private, so outside code can only get a card through builder().
     */
    private PaymentCard(String cardCircuit, String pan, String expiryDate, String cardUID) {
        this.cardCircuit = cardCircuit;
        this.pan = pan;
        this.expiryDate = expiryDate;
        this.cardUID = cardUID;
    }

    public static PaymentCardBuilder builder() {
        return new PaymentCardBuilder();
    }

    public String cardCircuit() {
        return cardCircuit;
    }

    public String pan() {
        return pan;
    }

    public String expiryDate() {
        return expiryDate;
    }

    public String cardUID() {
        return cardUID;
    }

    public static class PaymentCardBuilder {
        private String cardCircuit;
        private String pan;
        private String expiryDate;
        private String cardUID;

        /**
         * Package-private: other packages start from builder().
         */
        PaymentCardBuilder() {
        }

        public PaymentCardBuilder cardCircuit(String cardCircuit) {
            this.cardCircuit = cardCircuit;
            return this;
        }

        public PaymentCardBuilder pan(String pan) {
            this.pan = pan;
            return this;
        }

        public PaymentCardBuilder expiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }

        public PaymentCardBuilder cardUID(String cardUID) {
            this.cardUID = cardUID;
            return this;
        }

        public PaymentCard build() {
            return new PaymentCard(cardCircuit, pan, expiryDate, cardUID);
        }

        /**
         * Describes the builder's current values; PaymentCard itself keeps Object.toString, so a
         * built card prints only its class name and hash code.
         */
        @Override
        public String toString() {
            return "PaymentCard.PaymentCardBuilder(cardCircuit=" + this.cardCircuit + ", pan=" + this.pan
                    + ", expiryDate=" + this.expiryDate + ", cardUID=" + this.cardUID + ")";
        }
    }
}
