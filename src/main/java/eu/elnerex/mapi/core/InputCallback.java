package eu.elnerex.mapi.core;

/**
 * Answer to a cashier input request.
 */
public interface InputCallback {
    void passInput(CashierInputCallback input);

    void abort();
}
