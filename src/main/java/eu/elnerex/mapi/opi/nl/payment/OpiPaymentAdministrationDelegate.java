/*
 * Adapts the OPI-side Delegate callbacks of a payment administration session to a TerminalDelegate
 * supplied by the caller. No callback calls the TerminalDelegate directly: each one posts a lambda
 * to the shared AndroidMainLoopScheduler instance. The menu and cashier-input callbacks go one
 * step further, and that lambda only passes the call on to executorService. onResult reads the
 * terminal's textual state and turns it into a success, a failure or a lost-connection error
 * before handing it on.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class OpiPaymentAdministrationDelegate<T, F> implements Delegate {

    private final TerminalDelegate paymentAdministrationDelegate;
    private final ExecutorService executorService;

    /**
     * Looked up once, when the object is created, and reused by every callback below.
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();

    public OpiPaymentAdministrationDelegate(TerminalDelegate paymentAdministrationDelegate, ExecutorService executorService) {
        this.paymentAdministrationDelegate = paymentAdministrationDelegate;
        this.executorService = executorService;
    }

    /**
     * The lambda captures the list reference itself, so the TerminalDelegate receives the same
     * list object the caller passed.
     */
    @Override
    public void showTerminalOutput(List<String> outputLines) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showTerminalOutput(outputLines));
    }

    @Override
    public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest displayTextRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showOnCustomerDisplay(mainTextRequest, displayTextRequest));
    }

    @Override
    public void printJournalReceipt(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printJournalReceipt(paymentReceipt));
    }

    @Override
    public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printCustomerReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void storeEJournal(String eJournalText) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.storeEJournal(eJournalText));
    }

    @Override
    public void onResult(Result result) {
        // The checks below run inside the scheduled task. A null result, or one without a state,
        // is therefore dropped there without any callback or error being raised.
        androidMainLoopSchedulerInstance.execute(() -> {
            if (result == null || result.state() == null) {
                return;
            }

            // Trimming and the case-insensitive compare send, for example, " success " and
            // "SUCCESS" both into the success branch.
            String cleanedState = result.state().trim();
            PaymentResult paymentResult;
            PaymentAdministrationResult paymentAdministrationResult;
            if ("Success".equalsIgnoreCase(cleanedState)) {
                // When the result carries a last payment result, that inner result is wrapped and
                // reported. Otherwise the whole administration result is wrapped, so the success
                // callback always receives exactly one PaymentResult.
                if (result.lastPaymentResult() != null) {
                    paymentResult = PaymentResult.success(new ConvertibleResultWrapper(result.lastPaymentResult()));
                    paymentAdministrationResult = PaymentAdministrationResult.success(paymentResult);
                    paymentAdministrationDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult);
                } else {
                    paymentResult = PaymentResult.success(new ConvertibleResultWrapper(result));
                    paymentAdministrationResult = PaymentAdministrationResult.success(paymentResult);
                    paymentAdministrationDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult);
                }
            } else if ("failure".equalsIgnoreCase(cleanedState)) {
                // A failure is reported twice. It goes first to the dedicated administration-error
                // callback, then to the general onError as PAYMENT_ADMINISTRATION_ERROR carrying
                // the same result object.
                paymentAdministrationResult = PaymentAdministrationResult.failure(new ConvertibleResultWrapper(result));
                paymentAdministrationDelegate.onPaymentAdministrationError(paymentAdministrationResult);
                paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ADMINISTRATION_ERROR, paymentAdministrationResult));
            } else {
                // Any other non-null state, including one that is empty after trimming, is treated
                // as a lost terminal connection. It is reported through both onError forms, the
                // bare MAPIError and the wrapped Error.
                paymentAdministrationDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
            }
        });
    }

    @Override
    public void stopMenu() {
        androidMainLoopSchedulerInstance.execute(paymentAdministrationDelegate::stopMenu);
    }

    @Override
    public void showTerminalOutputMenu(MenuInputCallback menuInputCallback, Menu menu) {
        // The scheduler task does nothing but hand the call to executorService, so the menu call
        // itself runs on an executor thread rather than inside the scheduler task.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentAdministrationDelegate.showTerminalOutputMenu(menuInputCallback, menu)));
    }

    @Override
    public void askCashierInput(CashierInput cashierInput, InputCallback inputCallback) {
        // Routed the same way as the menu: through the scheduler first, then onto executorService.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentAdministrationDelegate.askCashierInput(cashierInput, inputCallback)));
    }

    @Override
    public void eReceipt(EReceiptRequest eReceiptRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.eReceipt(eReceiptRequest));
    }
}
