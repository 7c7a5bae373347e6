package eu.elnerex.mapi.core.payment;

/**
 * Who runs an online agent command; description() is the Agent attribute.
 */
public enum Agent {
    CASHIER("Cashier");

    private final String description;

    Agent(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
