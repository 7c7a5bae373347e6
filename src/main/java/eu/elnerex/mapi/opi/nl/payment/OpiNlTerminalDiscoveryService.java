/*
 * Checks whether OPI NL attended terminals are reachable by requesting each terminal's status
 * through PaymentAdministrationService and reporting each outcome back to the base discovery
 * service. It is used as a lazily created singleton. The latch inherited from the base class is
 * sized to the terminal list before the base class starts the checks.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.terminalDiscovery.AbstractTerminalDiscoveryService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class OpiNlTerminalDiscoveryService extends AbstractTerminalDiscoveryService {

    private static OpiNlTerminalDiscoveryService instance;

    public static OpiNlTerminalDiscoveryService instance() {
        if (instance == null)
            instance = new OpiNlTerminalDiscoveryService();

        return instance;
    }

    TerminalApi paymentAdministrationService = new PaymentAdministrationService();

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> externalTerminals, TerminalDiscoveryDelegate paymentAdministrationMAPIDelegate) {
        // Gives one count per terminal: three terminals give a latch of 3. It is set before super
        // runs.
        countDownLatch = new CountDownLatch(externalTerminals.size());
        super.areTerminalsAvailable(externalTerminals, paymentAdministrationMAPIDelegate);
    }

    @Override
    public void terminalStatus(ExternalTerminal term) {
        // Once the abort or error flag is set, the remaining terminals are not queried.
        if (aborted || errorOccurred)
            return;

        TerminalDelegate delegate = new TerminalDelegate() {
            @Override
            public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                // Reports this terminal through sendError without passing the error details on.
                sendError(term);
            }

            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult status) {
                // Stores the terminal id from the status reply on the ExternalTerminal before the
                // terminal is recorded as successful.
                term.terminalId(status.terminalId());
                successTerminals.add(term);
                sendSuccess(term);

            }
        };

        paymentAdministrationService.status(term, delegate);
    }


    @Override
    public ExternalTerminal.TerminalType getTerminalType() {
        return ExternalTerminal.TerminalType.ATTENDED_OPI_NL;
    }

    @Override
    public int getCompatibilityPort() {
        return 4102;
    }

    @Override
    public int getPort() {
        return 4100;
    }
}
