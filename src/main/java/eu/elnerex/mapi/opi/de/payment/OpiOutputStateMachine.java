package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.serializers.Serializer;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Base of the OPI-DE state machines that wait for terminal messages and show display output. S is
 * the state type, D the caller's delegate.
 */
public abstract class OpiOutputStateMachine<S, D extends ErrorDelegate> extends OpiStateMachine<S> {

    protected S state;
    /** The state displayOutput() moves to, to acknowledge the display request. */
    protected S sendDeviceResponse;
    protected D delegate;
    protected MAPIError error;
    protected CountDownLatch latch;
    protected String response;
    protected DeviceRequest deviceRequest;
    protected final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();

    public OpiOutputStateMachine(Serializer serializer, OpiService opiService, S sendDeviceResponse, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
        this.sendDeviceResponse = sendDeviceResponse;
    }

    public OpiOutputStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    protected abstract void runState();

    /** Releases the wait for the next terminal message; a message may come before the wait starts. */
    protected void latchCountdown() {
        CountDownLatch current = latch;
        if (current != null) {
            current.countDown();
        }
    }

    /**
     * On a timeout or lost connection: a send() waiting for the reply is released and takes the
     * error path itself; with no send waiting, the machine moves to the given state here.
     */
    protected void releaseSenderOrMoveTo(S errorState) {
        CountDownLatch current = latch;
        if (current != null && current.getCount() > 0) {
            current.countDown();
        } else {
            moveTo(errorState);
        }
    }

    /** Shows the display lines of the current DeviceRequest, then acknowledges it. */
    protected void displayOutput() {
        DeviceRequest.Output output = deviceRequest.output();
        if (output != null && !output.textLines().isEmpty()) {
            List<String> lines = output.textLines();
            androidMainLoopSchedulerInstance.execute(() -> delegate.showTerminalOutput(lines));
        }
        moveTo(sendDeviceResponse);
    }
}
