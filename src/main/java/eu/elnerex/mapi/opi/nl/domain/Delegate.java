package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;

import java.util.List;

/**
 * Callbacks an OPI NL state machine makes while it runs. The payment and the administration
 * adapters implement it; methods only one of them needs have defaults. The ask* defaults proceed at
 * once, so a machine never waits for a callback nobody answers.
 */
public interface Delegate {

    void showTerminalOutput(List<String> outputLines);

    void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest displayTextRequest);

    void printJournalReceipt(PaymentReceipt paymentReceipt);

    void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt);

    void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt);

    void storeEJournal(String eJournalText);

    void onResult(Result result);

    void askCashierInput(CashierInput cashierInput, InputCallback inputCallback);

    void eReceipt(EReceiptRequest eReceiptRequest);

    default void printDccOffer(PaymentReceipt paymentReceipt) {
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

    default void stopMenu() {
    }

    default void showTerminalOutputMenu(MenuInputCallback menuInputCallback, Menu menu) {
    }
}
