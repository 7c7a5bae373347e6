/*
 * Checks which OPI DE terminals answer by sending each one a status request through
 * PaymentAdministrationService and reporting the outcome to the inherited discovery logic.
 * areTerminalsAvailable sizes the shared latch before handing off to the superclass,
 * terminalStatus handles a single terminal, and the port getters return fixed values.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class OpiDeTerminalDiscoveryService extends AbstractTerminalDiscoveryService {

    TerminalApi paymentAdministrationService = new PaymentAdministrationService();

    private static OpiDeTerminalDiscoveryService instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static OpiDeTerminalDiscoveryService instance() {
        if (instance == null) {
            instance = new OpiDeTerminalDiscoveryService();
        }
        return instance;
    }

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> externalTerminalList, TerminalDiscoveryDelegate delegate) {
        // Every call installs a new latch with one count per terminal, replacing any earlier one,
        // before the superclass starts the checks.
        countDownLatch = new CountDownLatch(externalTerminalList.size());
        super.areTerminalsAvailable(externalTerminalList, delegate);
    }

    @Override
    public void terminalStatus(ExternalTerminal term) {
        // Once discovery has been aborted or an error recorded, further terminals are not queried
        // at all.
        if (!aborted && !errorOccurred) {
            paymentAdministrationService.status(term, new TerminalDelegate() {
                @Override
                public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                    sendError(term);
                }
                @Override
                public void onPaymentAdministrationSuccess(PaymentAdministrationResult paymentAdministrationResult) {
                    // The terminal id reported back is written onto the entry before the entry is
                    // added to successTerminals and reported.
                    term.terminalId(paymentAdministrationResult.terminalId());
                    successTerminals.add(term);
                    sendSuccess(term);
                }
            });
        }
    }

    @Override
    public ExternalTerminal.TerminalType getTerminalType() {
        return ExternalTerminal.TerminalType.ATTENDED_OPI_DE;
    }

    @Override
    public int getCompatibilityPort() {
        return 30007;
    }

    @Override
    public int getPort() {
        return 30002;
    }
}
