/*
 * Stores the SDK callbacks of one call in public fields and lists, and releases a one-count latch
 * on the first final callback. The final callbacks are payment, administration or token success,
 * discovery completion, or an Error. The other callbacks, such as administration errors, card
 * UIDs, MAPIError codes and receipts, only record, so tests read them after await returned. Fields
 * are volatile and the lists copy-on-write because callbacks may come from threads other than the
 * test thread. The static helpers build the terminal stub and an ExternalTerminal aimed at it.
 */
package eu.elnerex.mapi.opi.nl;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.terminal.TerminalStub;

import static org.junit.Assert.assertTrue;

/** Records the SDK callbacks of one OPI NL/CH call; done on the first final callback. */
public class Recorder implements PaymentDelegate, TerminalDelegate, TokenDelegate, TerminalDiscoveryDelegate {
    /**
     * With a count of 1, later final callbacks still overwrite their fields but cannot release
     * anything again.
     */
    public final CountDownLatch done = new CountDownLatch(1);
    public volatile PaymentResult payment;
    public volatile PaymentAdministrationResult<?> admin;
    public volatile PaymentAdministrationResult<?> adminError;
    public volatile TokenResult token;
    public volatile String cardUID;
    public volatile List<ExternalTerminal> found;
    public volatile Error error;
    public final List<MAPIError> errors = new CopyOnWriteArrayList<>();
    public final List<PaymentReceipt> receipts = new CopyOnWriteArrayList<>();

    public Recorder await() throws InterruptedException {
        // Fails the test with "no final callback" if nothing final arrives within 20 s.
        assertTrue("no final callback", done.await(20, TimeUnit.SECONDS));
        return this;
    }

    /** A stand-in terminal on a free loopback port, speaking OPI NL. */
    public static TerminalStub stub(String... settings) throws Exception {
        Properties p = new Properties();
        // Port 0 asks for a free port, and the port actually used is the int that stub.start()
        // returns.
        p.setProperty("terminal.port", "0");
        p.setProperty("terminal.dialect", "nl");
        // settings are key, value pairs applied after the defaults, so ("terminal.dialect", "x")
        // replaces "nl". An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < settings.length; i += 2) p.setProperty(settings[i], settings[i + 1]);
        return new TerminalStub(p);
    }

    public static ExternalTerminal terminal(int port, ExternalTerminal.TerminalType type) {
        // The compatibility port is the next one up; for example, 40100 gives 40101.
        return ExternalTerminal.builder().ipAddress("localhost").port(port).compatibilityPort(port + 1)
                .terminalType(type).shiftNumber(1).build();
    }

    @Override public void onPaymentSuccess(PaymentResult result) { payment = result; done.countDown(); }
    @Override public void onPaymentAdministrationSuccess(PaymentAdministrationResult<?> result) { admin = result; done.countDown(); }
    /**
     * Records only; the latch keeps waiting for a final callback.
     */
    @Override public void onPaymentAdministrationError(PaymentAdministrationResult<?> result) { adminError = result; }
    @Override public void onTokenSuccess(TokenResult result) { token = result; done.countDown(); }
    @Override public void cardUID(String uid) { cardUID = uid; }
    @Override public void onComplete(List<ExternalTerminal> terminals) { found = terminals; done.countDown(); }
    @Override public void onNextTerminal(ExternalTerminal terminal) { }
    /**
     * Codes are collected without releasing the latch, and onError(Error) is the error that ends a
     * call.
     */
    @Override public void onError(MAPIError e) { errors.add(e); }
    @Override public void onError(Error e) { error = e; done.countDown(); }
    @Override public void printMerchantReceiptAndSignature(PaymentReceipt receipt) { receipts.add(receipt); }
    @Override public void printCustomerReceiptAndSignature(PaymentReceipt receipt) { receipts.add(receipt); }
    @Override public void printJournalReceipt(PaymentReceipt receipt) { }
    @Override public void printDccOffer(PaymentReceipt receipt) { }
    @Override public void storeEJournal(String eJournal) { }
    @Override public void showTerminalOutput(List<String> lines) { }
    @Override public void showOnCustomerDisplay(eu.elnerex.mapi.core.payment.MainTextRequest m, eu.elnerex.mapi.core.payment.DisplayTextRequest d) { }
    /**
     * Input requests are aborted at once, so no flow waits for a cashier.
     */
    @Override public void askCashierInput(eu.elnerex.mapi.core.payment.CashierInput c, eu.elnerex.mapi.core.InputCallback cb) { cb.abort(); }
    @Override public void eReceipt(eu.elnerex.mapi.core.payment.EReceiptRequest r) { }
    @Override public void inputCommand(List<String> lines, String command, int length, eu.elnerex.mapi.core.machine.InputCommandCallback cb) { cb.abort(); }
}
