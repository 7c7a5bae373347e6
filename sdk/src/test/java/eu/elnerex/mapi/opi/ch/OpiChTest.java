/*
 * Runs CH administration calls against a local terminal stub that speaks OPI NL. Before each test,
 * start launches a stub and points an attended OPI CH terminal at its port. It then runs a 7.30
 * sale through the NL helper so the terminal has a last payment and ticket, and stop ends the stub
 * after the test. Each test gives one service call a fresh Recorder and blocks on its first final
 * callback before asserting.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.OpiNlTest;
import eu.elnerex.mapi.opi.nl.Recorder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stub.terminal.TerminalStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The CH administration service over the OPI NL stack, against the terminal stand-in on loopback. */
public class OpiChTest {

    private TerminalStub stub;
    private ExternalTerminal terminal;
    /**
     * Payment of the setup sale; it is null if that sale ended in an error, and then the recover
     * test fails on sale.requestId().
     */
    private PaymentResult sale;

    @Before
    public void start() throws Exception {
        stub = Recorder.stub();
        terminal = Recorder.terminal(stub.start(), ExternalTerminal.TerminalType.ATTENDED_OPI_CH);
        sale = OpiNlTest.sale(terminal, "7.30").payment;
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void retrieveLastTicketDeliversTheReceipts() throws Exception {
        Recorder r = new Recorder();
        new TerminalService().retrieveLastTicket(terminal, r);
        assertEquals(ResultState.SUCCESS, r.await().admin.state());
        assertFalse(r.receipts.isEmpty());
    }

    @Test
    public void recoverPaymentReturnsTheLastPayment() throws Exception {
        Recorder r = new Recorder();
        // Asks for the setup sale by its request id; the recovered result must carry that same id
        // and a SUCCESS state.
        new PaymentAdministrationService().recoverPayment(terminal, sale.requestId(), r);
        PaymentResult recovered = (PaymentResult) r.await().admin.result();
        assertNull(r.error);
        assertEquals(sale.requestId(), recovered.requestId());
        assertEquals(ResultState.SUCCESS, recovered.state());
    }

    @Test
    public void transactionOverviewAndPeriodClosingSucceed() throws Exception {
        Recorder overview = new Recorder();
        new PaymentAdministrationService().transactionOverview(terminal, overview);
        assertNotNull(overview.await().admin.transactionOverview());

        // The closing starts only after the overview's await returned, so the two calls run one
        // after the other on the stub.
        Recorder closing = new Recorder();
        new PaymentAdministrationService().periodClosing(terminal, closing);
        assertEquals(ResultState.SUCCESS, closing.await().admin.state());
    }
}
