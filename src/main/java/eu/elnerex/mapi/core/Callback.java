package eu.elnerex.mapi.core;

/**
 * Lets the app tell the SDK to go on after it has handled a request.
 */
public interface Callback {
    void proceed();
}
