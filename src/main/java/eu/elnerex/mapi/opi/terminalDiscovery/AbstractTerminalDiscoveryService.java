/*
 * Checks terminals for availability. areTerminalsAvailable runs the subclass's terminalStatus for
 * each terminal, and each probe has to end in one sendSuccess or sendError, both of which count
 * the shared latch down. sendSuccess also reports the terminal through onNextTerminal. A waiter
 * thread blocks until the latch reaches zero and then passes successTerminals to onComplete. This
 * class only resets that list, so its contents come from subclasses. automaticTerminalDiscovery
 * probes only a localhost terminal built from the subclass's ports and type.
 */
package eu.elnerex.mapi.opi.terminalDiscovery;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Probes terminals through terminalStatus; each probe ends in sendSuccess or sendError. Subclasses
 * set countDownLatch to one count per terminal before calling areTerminalsAvailable. When every
 * probe has ended, onComplete gets the terminals that answered.
 */
public abstract class AbstractTerminalDiscoveryService {

    protected CountDownLatch countDownLatch;
    protected boolean aborted;
    protected boolean errorOccurred;
    protected List<ExternalTerminal> successTerminals = new CopyOnWriteArrayList<>();
    private TerminalDiscoveryDelegate delegate;

    public void areTerminalsAvailable(List<ExternalTerminal> terminals, TerminalDiscoveryDelegate delegate) {
        this.delegate = delegate;
        successTerminals = new CopyOnWriteArrayList<>();
        // A latch that is already set, as automaticTerminalDiscovery sets it, is used as it is.
        // Only when none exists is one created with a count per terminal. A probe that never
        // reports leaves the waiter blocked forever.
        if (countDownLatch == null) {
            countDownLatch = new CountDownLatch(terminals.size());
        }
        // Captured so the waiter awaits this call's latch even if the field is replaced later.
        final CountDownLatch latch = countDownLatch;
        for (ExternalTerminal terminal : terminals) {
            terminalStatus(terminal);
        }
        // Waiting on a separate thread lets this method return as soon as the probes have started.
        // For an empty list, the latch created here has count 0, so onComplete runs at once.
        Thread waiter = new Thread(() -> {
            try {
                latch.await();
                delegate.onComplete(successTerminals);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        waiter.setName("[Thread: TerminalDiscovery]");
        waiter.start();
    }

    /**
     * Probes this terminal type on this device. Scanning other network addresses is not supported.
     */
    public void automaticTerminalDiscovery(TerminalDiscoveryDelegate delegate, boolean scanNetwork) {
        if (scanNetwork) {
            delegate.onError(new Error(MAPIError.NOT_SUPPORTED));
            return;
        }
        ExternalTerminal terminal = ExternalTerminal.builder()
                .ipAddress("localhost")
                .port(getPort())
                .compatibilityPort(getCompatibilityPort())
                .terminalType(getTerminalType())
                .build();
        countDownLatch = new CountDownLatch(1);
        areTerminalsAvailable(List.of(terminal), delegate);
    }

    public abstract void terminalStatus(ExternalTerminal terminal);

    public abstract ExternalTerminal.TerminalType getTerminalType();

    public abstract int getCompatibilityPort();

    public abstract int getPort();

    protected void sendError(ExternalTerminal terminal) {
        countDownLatch.countDown();
    }

    protected void sendSuccess(ExternalTerminal terminal) {
        if (delegate != null) {
            delegate.onNextTerminal(terminal);
        }
        countDownLatch.countDown();
    }
}
