/*
 * Discovers payment terminals by running the OPI NL and OPI DE discovery services side by side and
 * merging their answers into one callback. An availability check goes to the NL service alone. For
 * automatic discovery, a per-call proxy delegate counts down a latch of two. It forwards each
 * terminal as soon as either service reports it, and calls the caller's onComplete or onError
 * once, when the second service has finished.
 */
package eu.elnerex.mapi.opi.api.terminalDiscovery;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;
import eu.elnerex.mapi.opi.nl.payment.OpiNlTerminalDiscoveryService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@Deprecated
public class TerminalDiscoveryService implements OpiTerminalDiscoveryService {
    private OpiNlTerminalDiscoveryService opiNlTerminalDiscoveryService;
    private OpiDeTerminalDiscoveryService opiDeTerminalDiscoveryService;

    public TerminalDiscoveryService() {
        opiNlTerminalDiscoveryService = new OpiNlTerminalDiscoveryService();
        opiDeTerminalDiscoveryService = new OpiDeTerminalDiscoveryService();
    }

    @Override
    public void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate terminalDiscoveryDelegate) {
        opiNlTerminalDiscoveryService.areTerminalsAvailable(terminals, terminalDiscoveryDelegate);
    }

    @Override
    public void automaticTerminalDiscovery(final TerminalDiscoveryDelegate terminalDiscoveryDelegate, boolean scanNetwork) {
        startAutomaticTerminalDiscovery(terminalDiscoveryDelegate, scanNetwork);
    }

    private void startAutomaticTerminalDiscovery(final TerminalDiscoveryDelegate delegate, boolean scanNetwork) {
        // proxy delegate to combine the results of NL and DE
        TerminalDiscoveryDelegate delegateToPassToNlAndDe = new TerminalDiscoveryDelegate() {
            // There is one count per sub-service, and each discovery call gets a fresh proxy, so
            // the counters of different calls never mix.
            private CountDownLatch countDownLatch = new CountDownLatch(2);
            private List<ExternalTerminal> allTerminals = new ArrayList<>();

            @Override
            public final synchronized void onComplete(final List<ExternalTerminal> externalTerminals) {
                allTerminals.addAll(externalTerminals);
                countDownLatch.countDown();
                // Whichever callback brings the count to zero decides the outcome. If NL completes
                // and DE then fails, only onError is called and the NL terminals are not reported.
                if (countDownLatch.getCount() == 0)
                    delegate.onComplete(allTerminals);
            }

            @Override
            public final void onNextTerminal(final ExternalTerminal externalTerminal) {
                // This callback is neither synchronized nor counted, so terminals pass straight
                // through from either service.
                delegate.onNextTerminal(externalTerminal);
            }

            @Override
            public final synchronized void onError(final Error error) {
                countDownLatch.countDown();
                if (countDownLatch.getCount() == 0)
                    delegate.onError(error);
            }
        };
        opiNlTerminalDiscoveryService.automaticTerminalDiscovery(delegateToPassToNlAndDe, scanNetwork);
        opiDeTerminalDiscoveryService.automaticTerminalDiscovery(delegateToPassToNlAndDe, scanNetwork);
    }
}
