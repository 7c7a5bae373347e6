/*
 * Drives the SDK's public payment and administration calls against a TerminalStub on loopback.
 * Before each test a new stub starts on a free port, and an ATTENDED_OPI_DE terminal in
 * single-socket mode is built to point at it; the stub is stopped after each test. Every call
 * reports through a Recorder, which keeps the callbacks and releases the test once a final
 * callback arrives. Tests switch the stub's answers at run time with stub.set, using
 * "terminal.mode" for busy or failure replies and "terminal.delayMs" to keep a flow running long
 * enough to interfere with it.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stub.terminal.TerminalStub;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's public calls (façade and OPI-DE administration) against the terminal stand-in on loopback.
 */
public class SdkTest {

    private TerminalStub stub;
    private ExternalTerminal terminal;

    @Before
    public void startTerminal() throws Exception {
        Properties settings = new Properties();
        // Port "0" leaves the choice to the stub; the port that start() returns is the one the
        // terminal is built against.
        settings.setProperty("terminal.port", "0");
        stub = new TerminalStub(settings);
        terminal = terminal(stub.start());
    }

    @After
    public void stopTerminal() {
        stub.stop();
    }

    static ExternalTerminal terminal(int port) {
        // The compatibility port is simply the next number, so a stub on 50000 gives 50001.
        return ExternalTerminal.builder().ipAddress("localhost").port(port).compatibilityPort(port + 1)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .terminalType(ExternalTerminal.TerminalType.ATTENDED_OPI_DE).build();
    }

    /**
     * A null amount builds a payment with no amount set; otherwise the string becomes a euro
     * amount, e.g. "12.50".
     */
    static Payment payment(Payment.Type type, String amount) {
        Payment.PaymentBuilder<?, ?> builder = Payment.builder().type(type);
        if (amount != null) {
            builder.amount(Money.EUR(new BigDecimal(amount)));
        }
        return builder.build();
    }

    /** Records the callbacks of one call; done when the final one (success or onError(Error)) came. */
    static class Recorder implements PaymentDelegate, TerminalDelegate {
        /**
         * Counted down by onPaymentSuccess, onPaymentAdministrationSuccess or onError, whichever
         * comes first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because callback threads write these fields and the test thread reads them
         * after await().
         */
        volatile PaymentResult success;
        /**
         * onPaymentError does not release the latch, so a declined payment ends only when onError
         * follows.
         */
        final List<PaymentResult> paymentErrors = new ArrayList<>();
        volatile PaymentAdministrationResult<?> adminSuccess;
        volatile Error error;
        final List<PaymentReceipt> merchant = new ArrayList<>();
        final List<PaymentReceipt> customer = new ArrayList<>();

        Recorder await() throws InterruptedException {
            // Fails the test if no final callback arrives within 30 seconds, instead of hanging.
            assertTrue("no final callback", done.await(30, TimeUnit.SECONDS));
            // the payment threads clear the running-payment flags after the callbacks
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Each join is capped at 5 seconds, so a payment thread that does not end cannot
                // block the test for long.
                if (t.getName().startsWith("[Thread: Payment")) t.join(5000);
            }
            return this;
        }

        @Override public void onPaymentSuccess(PaymentResult result) { success = result; done.countDown(); }
        @Override public void onPaymentError(PaymentResult result) { paymentErrors.add(result); }
        @Override public void onPaymentAdministrationSuccess(PaymentAdministrationResult<?> result) { adminSuccess = result; done.countDown(); }
        @Override public void onError(Error e) { error = e; done.countDown(); }
        @Override public void printMerchantReceiptAndSignature(PaymentReceipt receipt) { merchant.add(receipt); }
        @Override public void printCustomerReceiptAndSignature(PaymentReceipt receipt) { customer.add(receipt); }
        @Override public void printJournalReceipt(PaymentReceipt receipt) { }
        @Override public void printDccOffer(PaymentReceipt receipt) { }
        @Override public void storeEJournal(String eJournal) { }
        @Override public void showOnCustomerDisplay(eu.elnerex.mapi.core.payment.MainTextRequest m, eu.elnerex.mapi.core.payment.DisplayTextRequest d) { }
        /**
         * Aborting any input request keeps a flow from waiting on a cashier who is not there;
         * inputCommand below does the same.
         */
        @Override public void askCashierInput(eu.elnerex.mapi.core.payment.CashierInput c, eu.elnerex.mapi.core.InputCallback cb) { cb.abort(); }
        @Override public void eReceipt(eu.elnerex.mapi.core.payment.EReceiptRequest r) { }
        @Override public void inputCommand(List<String> lines, String command, int length, eu.elnerex.mapi.core.machine.InputCommandCallback cb) { cb.abort(); }
    }

    /**
     * A new PaymentService per call; the method blocks until the Recorder has its final callback.
     */
    private Recorder pay(Payment payment) throws InterruptedException {
        Recorder r = new Recorder();
        new PaymentService().payment(terminal, payment, r);
        return r.await();
    }

    /**
     * Takes the call as a BiConsumer, so method references such as TerminalService::status and
     * lambdas that add extra arguments fit one shape.
     */
    private Recorder admin(BiConsumer<ExternalTerminal, TerminalDelegate> call) throws InterruptedException {
        Recorder r = new Recorder();
        call.accept(terminal, r);
        return r.await();
    }

    /**
     * Joins only the first receipt's lines; with no receipt it returns "", so a following
     * contains() check fails instead of throwing.
     */
    private static String lines(List<PaymentReceipt> receipts) {
        return receipts.isEmpty() ? "" : String.join("\n", receipts.get(0).plainTextLines());
    }

    @Test
    public void saleIsApprovedWithAmountStanApprovalAndReceipts() throws Exception {
        Recorder r = pay(payment(Payment.Type.SALE, "12.50"));
        assertNull(r.error);
        assertEquals(ResultState.SUCCESS, r.success.state());
        // BigDecimal is compared with compareTo, because equals also compares scale and 12.50
        // would not equal 12.5.
        assertEquals(0, new BigDecimal("12.50").compareTo(r.success.amount().value()));
        assertNotNull(r.success.paymentSTAN());
        assertNotNull(r.success.approvalCode());
        assertTrue(lines(r.customer).contains("12.50"));
        assertFalse(r.merchant.isEmpty());
    }

    @Test
    public void refundIsApproved() throws Exception {
        Recorder r = pay(payment(Payment.Type.REFUND, "3.20"));
        assertEquals(ResultState.SUCCESS, r.success.state());
        assertEquals(0, new BigDecimal("3.20").compareTo(r.success.amount().value()));
    }

    @Test
    public void voidReversesTheSaleByItsStan() throws Exception {
        PaymentResult sale = pay(payment(Payment.Type.SALE, "7.00")).success;
        // The void carries no amount, only the sale's STAN as transactionId, yet its result must
        // report the sale's 7.00.
        Recorder r = pay(Payment.builder().type(Payment.Type.VOID).transactionId(sale.paymentSTAN()).build());
        assertEquals(ResultState.SUCCESS, r.success.state());
        assertEquals(0, new BigDecimal("7.00").compareTo(r.success.amount().value()));
    }

    @Test
    public void repeatLastMessageReturnsTheLastPayment() throws Exception {
        Payment sale = payment(Payment.Type.SALE, "4.00");
        PaymentResult paid = pay(sale).success;
        Recorder r = admin(new TerminalService()::repeatLastMessage);
        // The administration result wraps the repeated payment, and it must carry the request id
        // and STAN of the sale just paid.
        PaymentResult repeated = (PaymentResult) r.adminSuccess.result();
        assertEquals(ResultState.SUCCESS, repeated.state());
        assertEquals(sale.requestId(), repeated.requestId());
        assertEquals(paid.paymentSTAN(), repeated.paymentSTAN());
    }

    @Test
    public void retrieveLastTicketDeliversTheReceipts() throws Exception {
        pay(payment(Payment.Type.SALE, "5.55"));
        Recorder r = admin(new TerminalService()::retrieveLastTicket);
        assertEquals(ResultState.SUCCESS, r.adminSuccess.state());
        assertTrue(lines(r.customer).contains("5.55"));
        assertFalse(r.merchant.isEmpty());
    }

    @Test
    public void administrationCallsSucceed() throws Exception {
        pay(payment(Payment.Type.SALE, "2.00"));
        PaymentAdministrationService de = PaymentAdministrationService.instance();
        // LinkedHashMap runs the calls in the listed order, and each key names its call in the
        // assertion messages.
        Map<String, BiConsumer<ExternalTerminal, TerminalDelegate>> calls = new LinkedHashMap<>();
        calls.put("status", new TerminalService()::status);
        calls.put("transactionOverview", de::transactionOverview);
        calls.put("periodClosing", de::periodClosing);
        calls.put("ticketReprintPeriodClosing", de::ticketReprintPeriodClosing);
        calls.put("initialisation", de::initialisation);
        calls.put("startup", de::startup);
        calls.put("checkPassword", de::checkPassword);
        calls.put("elmeVersionInfo", de::elmeVersionInfo);
        calls.put("oamServerApplications", de::oamServerApplications);
        calls.put("startServiceMenu", de::startServiceMenu);
        // callTMS takes an extra string, so a lambda adapts it to the two-argument shape.
        calls.put("callTMS", (t, d) -> de.callTMS(t, d, "tms"));
        for (Map.Entry<String, BiConsumer<ExternalTerminal, TerminalDelegate>> call : calls.entrySet()) {
            // Each call gets its own Recorder and waits for its own final callback before the next
            // one starts.
            Recorder r = admin(call.getValue());
            assertNull(call.getKey() + ": " + r.error, r.error);
            assertNotNull(call.getKey(), r.adminSuccess);
        }
    }

    @Test
    public void terminalNotListeningReachesOnError() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing listens there when the terminal is
        // built for it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Recorder r = new Recorder();
        new PaymentService().payment(terminal(port), payment(Payment.Type.SALE, "1.00"), r);
        // Both the payment path and the administration path must report the refused connection
        // through onError.
        assertEquals(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, r.await().error.mapiError());
        Recorder a = new Recorder();
        new TerminalService().repeatLastMessage(terminal(port), a);
        assertEquals(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, a.await().error.mapiError());
    }

    @Test
    public void declinedPaymentIsReportedAsPaymentError() throws Exception {
        // The test relies on the stub declining this amount under default settings. The decline
        // must arrive as one onPaymentError followed by onError, with no success callback.
        Recorder r = pay(payment(Payment.Type.SALE, "5000.00"));
        assertNull(r.success);
        assertEquals(MAPIError.PAYMENT_ERROR, r.error.mapiError());
        assertEquals(ResultState.FAILURE, ((PaymentResult) r.error.result()).state());
        assertEquals(1, r.paymentErrors.size());
    }

    @Test
    public void busyAnswerCarriesBusyStateAndAnswerCode() throws Exception {
        // The mode is changed on the running stub and applies to the calls that follow it.
        stub.set("terminal.mode", "busy");
        Recorder r = pay(payment(Payment.Type.SALE, "1.00"));
        PaymentResult result = (PaymentResult) r.error.result();
        assertEquals(ResultState.BUSY, result.state());
        assertEquals("508", result.answerCode());
        Recorder a = admin(new TerminalService()::status);
        // While the stub answers busy, a status request fails with its own error code.
        assertEquals(MAPIError.REQUEST_TERMINAL_STATUS_FAILED, a.error.mapiError());
    }

    @Test
    public void failedMenuItemAnswerReachesOnError() throws Exception {
        stub.set("terminal.mode", "failure");
        Recorder r = admin((t, d) -> PaymentAdministrationService.instance().retrieveTerminalMenuItem(t, d, "menu"));
        assertNull(r.adminSuccess);
        assertEquals(MAPIError.GETTING_MENU_FAILED, r.error.mapiError());
    }

    @Test
    public void abortEndsAPaymentAfterCardRead() throws Exception {
        // The delay keeps the payment open long enough for the abort sent one second later to
        // reach it.
        stub.set("terminal.delayMs", "3000");
        // Fully qualified because this OPI-DE PaymentService shares its simple name with the
        // façade class in this package.
        eu.elnerex.mapi.opi.de.payment.PaymentService de = eu.elnerex.mapi.opi.de.payment.PaymentService.instance();
        Recorder paid = new Recorder();
        de.paymentAfterCardRead(terminal, payment(Payment.Type.SALE, "1.00"), paid);
        Thread.sleep(1000);
        Recorder abort = admin(de::abort);
        assertNull(abort.error);
        // The aborted payment ends through onError with an ABORTED result, not through
        // onPaymentSuccess.
        assertEquals(ResultState.ABORTED, ((PaymentResult) paid.await().error.result()).state());
    }

    @Test
    public void nonPositiveAmountIsRefused() throws Exception {
        // Both zero and a negative amount are refused before any payment succeeds.
        assertEquals(MAPIError.AMOUNT_REQUIRED, pay(payment(Payment.Type.SALE, "0")).error.mapiError());
        assertEquals(MAPIError.AMOUNT_REQUIRED, pay(payment(Payment.Type.REFUND, "-1")).error.mapiError());
    }

    @Test
    public void secondPaymentWhileOneRunsIsRefused() throws Exception {
        // The 1.5 second delay keeps the first payment running while the second is submitted.
        stub.set("terminal.delayMs", "1500");
        Recorder first = new Recorder();
        new PaymentService().payment(terminal, payment(Payment.Type.SALE, "1.00"), first);
        Recorder second = new Recorder();
        new PaymentService().payment(terminal, payment(Payment.Type.SALE, "2.00"), second);
        // The second call is awaited first: it fails at once with FLOW_ALREADY_HAPPENING, and the
        // first one still succeeds afterwards.
        assertEquals(MAPIError.FLOW_ALREADY_HAPPENING, second.await().error.mapiError());
        assertEquals(ResultState.SUCCESS, first.await().success.state());
    }
}
