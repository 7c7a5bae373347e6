/*
 * Drives OPI NL flows end to end against a local terminal stub: status, discovery, tokens, card
 * UID read, closings and an unattended sale. Each test gets a fresh stub and an attended OPI NL
 * terminal from start, and stop ends the stub afterwards. stub.set changes how the stub replies,
 * such as a delay or a failure mode, before the call under test. Most tests use the public
 * services, but sale and status assemble a state machine, connection manager and delegate by hand
 * on a single-thread executor. That lets tests choose T2 and push terminal messages into the
 * connection.
 */
package eu.elnerex.mapi.opi.nl;

import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.token.TokenService;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OpiNlTerminalDiscoveryService;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.nl.payment.OpiPaymentDelegate;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine.SaleOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine.UnattendedSaleOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StatusStateMachine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stub.terminal.TerminalStub;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** OPI NL flows against the terminal stand-in on loopback. */
public class OpiNlTest {

    private TerminalStub stub;
    private ExternalTerminal terminal;

    @Before
    public void start() throws Exception {
        stub = Recorder.stub();
        terminal = Recorder.terminal(stub.start(), ExternalTerminal.TerminalType.ATTENDED_OPI_NL);
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** An unattended sale built through its builder, as an NL payment entry would start it. */
    public static Recorder sale(ExternalTerminal terminal, String amount) throws InterruptedException {
        // The one Recorder is handed to the connection manager, the communication delegate, the
        // payment delegate and the machine start, so every callback of the sale lands on it.
        Recorder r = new Recorder();
        // One single-thread executor is shared by the connection manager, the payment delegate and
        // the machine start.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        StateMachineManager manager = new StateMachineManager();
        OpiConnectionManager connection = new ConnectionManager().getConnectionManager(r, terminal, executor, OpiDialect.OPI_NL);
        // The amount string goes through BigDecimal, so "12.50" keeps scale 2, and a non-numeric
        // string throws NumberFormatException before the machine is started; 10_000 is the T2 in
        // milliseconds, as in the status helper.
        SaleOpiNlStateMachine machine = new UnattendedSaleOpiNlStateMachine.Builder().shiftNumber(1)
                .initialiseAsPaymentFlow(Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(new BigDecimal(amount))).build(),
                        new OpiPaymentDelegate(r, executor))
                .opiCommunicationDelegate(connection.createOpiCommunicationDelegate(r, 10_000))
                .socketManager(connection).logger(manager.createLogger()).terminal(terminal).xmlMapper().build();
        manager.startStateMachine(executor, machine, connection, r);
        // Blocks up to 20 seconds for the first final callback, then returns the Recorder so
        // callers read payment or error from it.
        return r.await();
    }

    @Test
    public void statusAndDiscoveryFindTheTerminal() throws Exception {
        Recorder status = new Recorder();
        new TerminalService().status(terminal, status);
        assertEquals(ResultState.SUCCESS, status.await().admin.state());
        // The terminal id is the one the stub puts in its status reply.
        assertEquals("52000001", status.admin.terminalId());

        Recorder discovery = new Recorder();
        new OpiNlTerminalDiscoveryService().areTerminalsAvailable(List.of(terminal), discovery);
        // Discovery over a one-element list must report exactly that terminal in onComplete.
        assertEquals(List.of(terminal), discovery.await().found);
    }

    @Test
    public void tokenSucceedsAndAnAbortOnANewConnectionEndsTheNext() throws Exception {
        ExternalTerminal unattended = Recorder.terminal(terminal.port(), ExternalTerminal.TerminalType.UNATTENDED_OPI_NL);
        Recorder token = new Recorder();
        new TokenService().token(unattended, TokenPurpose.TRACKING, token);
        assertEquals(ResultState.SUCCESS, token.await().token.state());
        assertEquals(TokenPurpose.TRACKING, token.token.trackingToken().tokenPurpose());
        assertNotNull(token.token.trackingToken().token());

        // From here on the stub holds each reply for 5 s, which keeps the next token request open
        // long enough to be aborted.
        stub.set("terminal.delayMs", "5000");
        Recorder aborted = new Recorder();
        new TokenService().token(unattended, TokenPurpose.TRACKING, aborted);
        // Gives the second token request 500 ms to reach the stub before the abort is sent on a
        // new connection.
        Thread.sleep(500);
        Recorder abort = new Recorder();
        new TokenService().abortOnNewConnection(true, unattended, abort);
        // The pending request must end with CARD_VALIDATION_FAILED in ABORTED state, while the
        // abort call itself reports no MAPIError.
        assertEquals(MAPIError.CARD_VALIDATION_FAILED, aborted.await().error.mapiError());
        assertEquals(ResultState.ABORTED, aborted.error.result().state());
        assertTrue(abort.errors.isEmpty());
    }

    @Test
    public void mifareUidReadSucceeds() throws Exception {
        Recorder r = new Recorder();
        new PaymentAdministrationService().readMifareUID(terminal, r);
        // cardUID arrives through a non-final callback, so it is read only after the token success
        // has released the latch.
        assertEquals(ResultState.SUCCESS, r.await().token.state());
        assertEquals("04A1B2C3D4E5F6", r.cardUID);
    }

    @Test
    public void partialReconciliationAndReconciliationSucceed() throws Exception {
        // A 4.00 sale first gives both closings a transaction to cover.
        sale(terminal, "4.00");
        Recorder partial = new Recorder();
        new PaymentAdministrationService().partialPeriodClosing(terminal, partial);
        assertEquals(ResultState.SUCCESS, partial.await().admin.state());

        Recorder closing = new Recorder();
        new PaymentAdministrationService().periodClosing(terminal, closing);
        assertNotNull(closing.await().admin.transactionOverview());
    }

    @Test
    public void unattendedSaleIsApprovedWithReceipts() throws Exception {
        Recorder r = sale(terminal, "12.50");
        assertNull(r.error);
        assertEquals(ResultState.SUCCESS, r.payment.state());
        // compareTo ignores scale, so 12.5 and 12.50 compare as 0, where equals would call them
        // different.
        assertEquals(0, new BigDecimal("12.50").compareTo(r.payment.amount().value()));
        assertNotNull(r.payment.paymentSTAN());
        assertNotNull(r.payment.approvalCode());
        assertFalse(r.receipts.isEmpty());
    }

    @Test
    public void failedOverallResultIsAnAdministrationError() throws Exception {
        // From now on the stub answers with a failed overall result.
        stub.set("terminal.mode", "failure");
        Recorder r = new Recorder();
        new PaymentAdministrationService().status(terminal, r);
        assertEquals(MAPIError.PAYMENT_ADMINISTRATION_ERROR, r.await().error.mapiError());
        // adminError does not release the latch; it is read after await returned on the Error
        // callback and must already be set, while admin stays null.
        assertEquals(ResultState.FAILURE, r.adminError.state());
        assertNull(r.admin);
    }

    /** Runs a status flow by hand with a T2 of t2Millis; returns its connection once the request is out. */
    private OpiConnectionManager status(Recorder r, long t2Millis) throws InterruptedException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        StateMachineManager manager = new StateMachineManager();
        OpiConnectionManager connection = new ConnectionManager().getConnectionManager(r, terminal, executor, OpiDialect.OPI_NL);
        // Unlike sale, this machine uses an administration delegate and sets no logger, and T2
        // comes from the caller.
        StatusStateMachine machine = new StatusStateMachine.Builder()
                .initialiseAsAdministrationFlow(new OpiPaymentAdministrationDelegate<>(r, executor))
                .opiCommunicationDelegate(connection.createOpiCommunicationDelegate(r, t2Millis))
                .socketManager(connection).terminal(terminal).xmlMapper().build();
        manager.startStateMachine(executor, machine, connection, r);
        // 300 ms lets the request leave before the caller pushes messages or waits, and the flow
        // keeps running on the executor after return.
        Thread.sleep(300);
        return connection;
    }

    @Test
    public void replyWithAnotherRequestIdIsDropped() throws Exception {
        // A 1.5 s delay keeps the stub's real reply behind the one pushed below.
        stub.set("terminal.delayMs", "1500");
        Recorder r = new Recorder();
        OpiConnectionManager connection = status(r, 10_000);
        // Fed straight into the connection as if the terminal sent it: a Failure reply whose
        // RequestID does not match the pending status request.
        connection.newTerminalMessageArrived(("<ServiceResponse RequestType=\"Status\" RequestID=\"other\" "
                + "OverallResult=\"Failure\"/>").getBytes(StandardCharsets.UTF_8));
        Thread.sleep(300);
        // A count still at 1 shows the foreign reply raised no final callback, and the real reply
        // after the delay then brings SUCCESS.
        assertEquals(1, r.done.getCount());
        assertEquals(ResultState.SUCCESS, r.await().admin.state());
    }

    @Test
    public void responseTimerReportsTimeout() throws Exception {
        // With a 3 s stub delay and a T2 of 500 ms, the timer fires about 2.5 s before any reply
        // could come.
        stub.set("terminal.delayMs", "3000");
        Recorder r = new Recorder();
        status(r, 500);
        assertEquals(MAPIError.RESPONSE_TIMEOUT, r.await().error.mapiError());
        // The timeout must show up both as the final Error and in the list of MAPIError codes.
        assertTrue(r.errors.contains(MAPIError.RESPONSE_TIMEOUT));
    }
}
