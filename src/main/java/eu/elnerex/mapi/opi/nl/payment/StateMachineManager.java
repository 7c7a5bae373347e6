/*
 * Holds the state shared across payment sessions: the paymentActive and abortActive flags and the
 * ongoing connection info. It also starts state machines on a caller-supplied executor. One start
 * path needs no connection setup and clears abortActive when the machine stops. The other
 * connects, listens and then starts the machine, and when the machine stops it closes the
 * connection, clears paymentActive and drops the connection info. Connection failures are logged
 * and reported as FAILED_TO_CONNECT_TO_TERMINAL through the scheduler.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.StateMachine;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class StateMachineManager {

    /**
     * Volatile, so a clear made in closeSocket is seen by later readers without locking.
     */
    private volatile OngoingConnectionInformation ongoingConnectionInfo;

    private final AtomicBoolean paymentActive;
    private final AtomicBoolean abortActive;

    public StateMachineManager() {
        paymentActive = new AtomicBoolean(false);
        abortActive = new AtomicBoolean(false);
    }

    public StateMachineManager ongoingConnectionInfo(OngoingConnectionInformation ongoingConnectionInfo) {
        this.ongoingConnectionInfo = ongoingConnectionInfo;
        return this;
    }

    /**
     * Returns the live flag, not a copy; callers share the same object that closeSocket resets.
     */
    public AtomicBoolean paymentActive() {
        return paymentActive;
    }

    public AtomicBoolean abortActive() {
        return abortActive;
    }

    public OngoingConnectionInformation ongoingConnectionInfo() {
        return ongoingConnectionInfo;
    }

    /**
     * The returned logger ignores the level and sends every message to MPALogging.
     */
    public Logger createLogger() {
        return new Logger() {
            @Override
            public final void log(LogLevel level, String message) {
                MPALogging.log(message);
            }
        };
    }

    public void startStateMachine(AbstractStateMachine stateMachine, ExecutorService executor, ErrorDelegate errorDelegate) {
        // The stopped listener that clears abortActive is registered only after start returns
        // normally. Any exception from start is logged and reported in both onError forms on the
        // scheduler.
        executor.execute(() -> {
            try {
                stateMachine.start();
                stateMachine.onStateMachineStoppedListener(() -> abortActive.set(false));
            } catch (Exception e) {
                MPALogging.log("Failed to connect to the terminal: " + e, e);
                AndroidMainLoopScheduler.instance().execute(() -> {
                    errorDelegate.onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
                    errorDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
                });
            }
        });
    }

    public void startStateMachine(ExecutorService executor, StateMachine stateMachine, OpiConnectionManager opiConnectionManager, ErrorDelegate errorDelegate) {
        // A fresh flag is passed, so the connect-failure reset in the full overload touches no
        // shared state.
        startStateMachine(executor, stateMachine, opiConnectionManager, errorDelegate, new AtomicBoolean());
    }

    public void startStateMachine(ExecutorService executor, StateMachine stateMachine, OpiConnectionManager opiConnectionManager, ErrorDelegate errorDelegate, AtomicBoolean currentlyActive) {
        // Connecting and starting the reader before start lets the machine write over a socket
        // whose replies are already being read. Only IOException is caught: it clears
        // currentlyActive and reports the failure.
        executor.execute(() -> {
            try {
                opiConnectionManager.connect();
                opiConnectionManager.startListeningForMessages();
                stateMachine.start();
                stateMachine.onStateMachineStoppedListener(() -> closeSocket(opiConnectionManager));
            } catch (IOException connectException) {
                currentlyActive.set(false);

                MPALogging.log("Failed to connect to the terminal: " + connectException, connectException);
                AndroidMainLoopScheduler.instance().execute(() -> {
                    errorDelegate.onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
                    errorDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
                });
            }
        });
    }

    private void closeSocket(final OpiConnectionManager opiConnectionManager) {
        // The finally block clears paymentActive and the connection info even if close throws, so
        // both are reset whatever close does.
        try {
            opiConnectionManager.close();
        } finally {
            paymentActive.set(false);
            ongoingConnectionInfo = null;
        }
    }
}
