/*
 * Runs a scripted session of SDK calls against a TerminalStub and prints every callback to
 * standard output. main runs the script on a separate thread and rethrows any failure from it. run
 * starts the stub on a free port and sends payments and administration calls in sequence over OPI
 * DE. It then sends an NL status call and a CH retrieve last ticket to the same port, and stops
 * the stub in a finally block. pay and admin each register an anonymous delegate and block on a
 * latch until that call's final callback, or for at most 30 seconds.
 */
package eu.elnerex.mapi.example;

import eu.elnerex.mapi.api.PaymentService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import stub.terminal.TerminalStub;

import java.math.BigDecimal;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs the SDK through its façade against the terminal stand-in on this machine: a sale, a refund,
 * a void of the sale, repeat last message and retrieve last ticket over OPI DE, then an OPI NL
 * terminal status and an OPI CH retrieve last ticket, printing every callback.
 * Run: mvn -q -pl sdk -am -Pexample process-test-classes
 */
public class SdkExample {

    /**
     * Runs the example on a thread outside main's thread group: the NL and CH services keep a worker
     * thread after their flows, and exec:java would wait for the threads of its group to end.
     */
    public static void main(String[] args) throws Exception {
        // A one-element array lets the lambda hand a failure back to main, since a captured local
        // cannot be reassigned.
        Throwable[] failure = new Throwable[1];
        Thread example = new Thread(Thread.currentThread().getThreadGroup().getParent(), () -> {
            try {
                run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "sdk-example");
        example.start();
        example.join();
        // Wraps the failure so main ends with an exception whenever the example thread threw.
        if (failure[0] != null) throw new IllegalStateException(failure[0]);
    }

    private static void run() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("terminal.port", "0");
        TerminalStub stub = new TerminalStub(settings);
        // start() returns the port the terminals below are built against, since "0" leaves the
        // choice to the stub.
        int port = stub.start();
        System.out.println("Terminal stand-in on localhost:" + port);
        ExternalTerminal terminal = ExternalTerminal.builder().ipAddress("localhost").port(port)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .terminalType(ExternalTerminal.TerminalType.ATTENDED_OPI_DE).build();
        try {
            PaymentResult sale = pay(terminal, Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(new BigDecimal("12.50"))).build());
            pay(terminal, Payment.builder().type(Payment.Type.REFUND).amount(Money.EUR(new BigDecimal("2.30"))).build());
            // If the sale did not succeed within the wait, pay returned null and the void is sent
            // with a null transaction id.
            pay(terminal, Payment.builder().type(Payment.Type.VOID).transactionId(sale == null ? null : sale.paymentSTAN()).build());
            admin("repeat last message", d -> new TerminalService().repeatLastMessage(terminal, d));
            admin("retrieve last ticket", d -> new TerminalService().retrieveLastTicket(terminal, d));
            // the same stand-in answers OPI NL (and the CH calls, which run over OPI NL) on the same port
            ExternalTerminal nl = ExternalTerminal.builder().ipAddress("localhost").port(port)
                    .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET).terminalType(ExternalTerminal.TerminalType.ATTENDED_OPI_NL).build();
            admin("NL terminal status", d -> new TerminalService().status(nl, d));
            ExternalTerminal ch = ExternalTerminal.builder().ipAddress("localhost").port(port)
                    .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET).terminalType(ExternalTerminal.TerminalType.ATTENDED_OPI_CH).build();
            admin("CH retrieve last ticket", d -> new TerminalService().retrieveLastTicket(ch, d));
        } finally {
            stub.stop();
        }
    }

    private static PaymentResult pay(ExternalTerminal terminal, Payment payment) throws InterruptedException {
        // A payment without an amount, such as the void, prints an empty amount.
        System.out.println("\n=== " + payment.type() + " " + (payment.amount() == null ? "" : payment.amount().value()));
        CountDownLatch done = new CountDownLatch(1);
        PaymentResult[] result = new PaymentResult[1];
        new PaymentService().payment(terminal, payment, new PaymentDelegate() {
            @Override
            public void onPaymentSuccess(PaymentResult r) {
                result[0] = r;
                System.out.println("onPaymentSuccess: " + describe(r));
                done.countDown();
            }

            @Override
            public void onError(Error error) {
                System.out.println("onError: " + error.mapiError() + (error.result() instanceof PaymentResult ? " " + describe((PaymentResult) error.result()) : ""));
                done.countDown();
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt receipt) {
                print("merchant receipt", receipt);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                print("customer receipt", receipt);
            }
        });
        // The await result is ignored: after 30 seconds without a final callback the example moves
        // on, and pay returns null.
        done.await(30, TimeUnit.SECONDS);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads named exactly "[Thread: Payment]" are joined, each for at most 5
            // seconds.
            if (t.getName().equals("[Thread: Payment]")) t.join(5000);
        }
        return result[0];
    }

    private static void admin(String name, Consumer<TerminalDelegate> call) throws InterruptedException {
        System.out.println("\n=== " + name);
        CountDownLatch done = new CountDownLatch(1);
        call.accept(new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult<?> r) {
                // The last payment is printed only when the result is a PaymentResult with a
                // request id.
                System.out.println("onPaymentAdministrationSuccess: state=" + r.state() + " terminalId=" + r.terminalId()
                        + (r.result() instanceof PaymentResult && ((PaymentResult) r.result()).requestId() != null
                        ? " last payment: " + describe((PaymentResult) r.result()) : ""));
                done.countDown();
            }

            @Override
            public void onError(Error error) {
                System.out.println("onError: " + error.mapiError());
                done.countDown();
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt receipt) {
                print("merchant receipt", receipt);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                print("customer receipt", receipt);
            }
        });
        done.await(30, TimeUnit.SECONDS);
    }

    private static String describe(PaymentResult r) {
        // A result without an amount prints "amount=null"; otherwise it prints the value and
        // currency, e.g. "12.50 EUR".
        return "state=" + r.state() + " amount=" + (r.amount() == null ? null : r.amount().value() + " " + r.amount().currency())
                + " STAN=" + r.paymentSTAN() + " approvalCode=" + r.approvalCode() + " requestId=" + r.requestId();
    }

    private static void print(String title, PaymentReceipt receipt) {
        System.out.println("-- " + title + ":");
        // Each receipt line is indented by three spaces under its title.
        receipt.plainTextLines().forEach(line -> System.out.println("   " + line));
    }
}
