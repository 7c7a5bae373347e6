/*
 * Adapts the OPI-side Delegate callbacks of a payment to the caller's PaymentDelegate. Each
 * callback is posted through the shared AndroidMainLoopScheduler instance. For delivery of goods
 * and for cashier input, that scheduled task in turn hands the call to executorService. onResult
 * maps the terminal's state text to a success or a failure PaymentResult.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class OpiPaymentDelegate implements Delegate {

    private final PaymentDelegate paymentDelegate;
    private final ExecutorService executorService;

    /**
     * Fetched once per object and shared by every forwarding method in this class.
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();

    public OpiPaymentDelegate(PaymentDelegate paymentDelegate, ExecutorService executorService) {
        this.paymentDelegate = paymentDelegate;
        this.executorService = executorService;
    }

    @Override
    public void showTerminalOutput(List<String> outputLines) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showTerminalOutput(outputLines));
    }

    @Override
    public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest displayTextRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showOnCustomerDisplay(mainTextRequest, displayTextRequest));
    }

    @Override
    public void onDeliverGoodsOrServices(DeliveryBoxCallback deliveryBoxCallback) {
        // The scheduler task only passes the call to executorService, so the delivery-box flow
        // runs on that executor rather than in the scheduler task.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentDelegate.onDeliverGoodsOrServices(deliveryBoxCallback)));
    }

    @Override
    public void printJournalReceipt(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printJournalReceipt(paymentReceipt));
    }

    @Override
    public void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printCustomerReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printDccOffer(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printDccOffer(paymentReceipt));
    }

    @Override
    public void storeEJournal(String eJournalText) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.storeEJournal(eJournalText));
    }

    @Override
    public void askCustomerIdentification(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askCustomerIdentification(callback));
    }

    @Override
    public void askCustomerSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askCustomerSignature(callback));
    }

    @Override
    public void askMerchantSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askMerchantSignature(callback));
    }

    @Override
    public void onResult(Result result) {
        // Null checks happen inside the scheduled task. A null result or a null state is dropped
        // silently.
        androidMainLoopSchedulerInstance.execute(() -> {
            if (result == null || result.state() == null) {
                return;
            }

            String cleanedState = result.state().trim();
            PaymentResult paymentResult;
            // Only a trimmed, case-insensitive match of Success counts as success. Every other
            // state, including one that is empty after trimming, becomes a failure. There is no
            // separate connection-lost branch here.
            if ("Success".equalsIgnoreCase(cleanedState)) {
                // The whole Result is wrapped; no inner last-payment result is unpacked, unlike
                // the administration delegate.
                paymentResult = PaymentResult.success(new ConvertibleResultWrapper(result));
                paymentDelegate.onPaymentSuccess(paymentResult);
            } else {
                // The failure PaymentResult goes to onPaymentError and then, wrapped with
                // PAYMENT_ERROR, to onError, so listeners on either path see the same object.
                paymentResult = PaymentResult.failure(new ConvertibleResultWrapper(result));
                paymentDelegate.onPaymentError(paymentResult);
                paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ERROR, paymentResult));
            }
        });
    }

    @Override
    public void askCashierInput(CashierInput cashierInput, InputCallback inputCallback) {
        // Like delivery of goods, this hops from the scheduler task to executorService before
        // reaching the PaymentDelegate.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentDelegate.askCashierInput(cashierInput, inputCallback)));
    }

    @Override
    public void eReceipt(EReceiptRequest eReceiptRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.eReceipt(eReceiptRequest));
    }
}
