package eu.elnerex.mapi.core;

/**
 * Answer to a dispenser request: deliver the goods and continue, or not.
 */
public interface DeliveryBoxCallback {
    void proceed(boolean continueWithPayment);
}
