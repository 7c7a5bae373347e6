package eu.elnerex.mapi.core.payment;

/**
 * Hash algorithm for card data of a card read.
 */
public enum HashAlgorithm {
    SHA256("SHA256");

    private final String value;

    HashAlgorithm(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
