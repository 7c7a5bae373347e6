package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;

import java.util.List;

/**
 * Callbacks of a payment. Only onPaymentSuccess and onError(Error) must be implemented. The flow
 * waits for the callback of the ask/draw/deliver/input methods; their defaults answer at once
 * (proceed, no signature, deliver, abort the input).
 */
public interface PaymentDelegate extends ErrorDelegate {

    void onPaymentSuccess(PaymentResult result);

    /** A failed payment; the SDK then also reports onError(Error) with this result. */
    default void onPaymentError(PaymentResult result) {
    }

    default void printMerchantReceiptAndSignature(PaymentReceipt receipt) {
    }

    default void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
    }

    default void printJournalReceipt(PaymentReceipt receipt) {
    }

    default void printDccOffer(PaymentReceipt receipt) {
    }

    default void storeEJournal(String eJournal) {
    }

    default void showOnCustomerDisplay(MainTextRequest mainText, DisplayTextRequest displayText) {
    }

    default void onDeliverGoodsOrServices(DeliveryBoxCallback callback) {
        callback.proceed(true);
    }

    default void askCustomerIdentification(Callback callback) {
        callback.proceed();
    }

    default void askCustomerSignature(Callback callback) {
        callback.proceed();
    }

    default void askMerchantSignature(Callback callback) {
        callback.proceed();
    }

    default void drawCustomerSignature(SignatureCallback callback) {
        callback.onSignature(null);
    }

    default void askCashierInput(CashierInput cashierInput, InputCallback callback) {
        callback.abort();
    }

    default void inputCommand(List<String> displayLines, String command, int length, InputCommandCallback callback) {
        callback.abort();
    }

    default void eReceipt(EReceiptRequest eReceiptRequest) {
    }

    /** Hands the customer's drawn signature (an image) back to the SDK; null for none. */
    interface SignatureCallback {
        void onSignature(byte[] signature);
    }
}
