package eu.elnerex.mapi.core.payment;

/**
 * State sent with a card circuit collection; toString() is the wire text.
 */
public enum CardCircuitStateType {
    ACCEPTED("Accepted");

    private final String value;

    CardCircuitStateType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The wire text, which the XML transforms write and read back. */
    @Override
    public String toString() {
        return value;
    }
}
