/*
 * Callback interface for terminal administration calls. Only the success callback has no default,
 * and onError(Error) comes from ErrorDelegate. The input callbacks default to aborting at once, so
 * a flow waiting for their answer gets one immediately. The receipt, display, menu, e-journal,
 * e-receipt and config data callbacks default to doing nothing.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;

import java.util.List;

/**
 * Callbacks of the administration calls. Only onPaymentAdministrationSuccess and onError(Error)
 * must be implemented.
 */
public interface TerminalDelegate extends ErrorDelegate {

    /**
     * Called with the result of a successful administration call; the wildcard lets each call
     * carry its own result type.
     */
    void onPaymentAdministrationSuccess(PaymentAdministrationResult<?> result);

    /** A failed call; the SDK then also reports onError(Error) with this result. */
    default void onPaymentAdministrationError(PaymentAdministrationResult<?> result) {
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

    default void showTerminalOutputMenu(MenuInputCallback callback, Menu menu) {
    }

    default void stopMenu() {
    }

    /**
     * The default aborts the input right away, so an app that ignores cashier prompts does not
     * leave the flow waiting for an answer.
     */
    default void askCashierInput(CashierInput cashierInput, InputCallback callback) {
        callback.abort();
    }

    default void eReceipt(EReceiptRequest eReceiptRequest) {
    }

    /**
     * Same as askCashierInput: the default aborts, so the terminal's input command is answered at
     * once.
     */
    default void inputCommand(List<String> displayLines, String command, int length, InputCommandCallback callback) {
        callback.abort();
    }

    /**
     * Receives the GetConfigData result; it is dropped unless overridden.
     */
    default void configData(ConfigData configData) {
    }
}
