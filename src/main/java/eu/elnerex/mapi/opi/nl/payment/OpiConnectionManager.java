package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.OpiMessageAnalyzer;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for the connection to an OPI NL terminal. Keeps the T2 timers, the registered message callbacks and the
 * error delegates; subclasses provide the actual transport.
 */
public abstract class OpiConnectionManager implements Closeable {

    protected final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();
    protected final StateMachineManager serviceHelper = new StateMachineManager();
    private final List<ErrorDelegate> errorDelegates = new CopyOnWriteArrayList<>();
    private final List<OpiCommunicationDelegate.MessageCallback> communicationDelegatesCallbacks = new CopyOnWriteArrayList<>();
    protected OpiCommunicationDelegate opiCommunicationDelegate;
    /**
     * Once the first timeout sets this flag it never resets, so all later terminal messages are
     * dropped for the life of this manager.
     */
    private final AtomicBoolean timeoutFlag = new AtomicBoolean(false);
    /**
     * At most one regular and one abort T2 timer can be active at a time, and both share the
     * single Timer field.
     */
    private volatile TimerTask regularT2Timer = null;
    private volatile TimerTask abortT2Timer = null;
    private volatile Timer timer = null;

    /**
     * Every call adds another error delegate. Writes through the returned delegate use the timeout
     * given here.
     */
    public OpiCommunicationDelegate createOpiCommunicationDelegate(ErrorDelegate paymentMAPIDelegate, long timeout) {
        errorDelegates.add(paymentMAPIDelegate);
        return new OpiCommunicationDelegate() {
            @Override
            public final void write(byte[] message) {
                onWrite(message, timeout);
            }

            @Override
            public final void newMessage(OpiCommunicationDelegate.MessageCallback messageCallback) {
                communicationDelegatesCallbacks.add(messageCallback);
            }
        };
    }

    /**
     * A new message has been received from the terminal. Handle it.
     *
     * @param message the received message.
     */
    public void newTerminalMessageArrived(byte[] message) {
        if (!timeoutFlag.get()) {
            // The timer is cancelled even for an empty message, but only non-empty messages reach
            // the callbacks.
            cancelTimer(new String(message));
            if (message.length != 0) {
                for (OpiCommunicationDelegate.MessageCallback messageCallback : this.communicationDelegatesCallbacks) {
                    messageCallback.message(message);
                }
            }
        }
    }

    /**
     * Send a new message to the terminal.
     *
     * @param bytes the message to send.
     * @param t2Timeout the T2 timeout in milliseconds.
     */
    protected abstract void onWrite(byte[] bytes, long t2Timeout);

    /**
     * Broadcast the provided error to all registered delegates.
     *
     * @param errorMessage the error message to broadcast.
     */
    protected void broadcastToDelegates(MAPIError errorMessage) {
        // Each delegate receives the error in both forms. A delegate that throws does not stop the
        // others, and the copy-on-write list allows delegates to be added or cleared while
        // broadcasting.
        for (ErrorDelegate paymentMAPIDelegate : this.errorDelegates) {
            try {
                paymentMAPIDelegate.onError(errorMessage);
                paymentMAPIDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(errorMessage));
            } catch (Exception e) {
                MPALogging.log("Delegate failed to properly handle error message", e);
            }
        }
    }

    /**
     * Registers a timer that wakes up if we don't receive a response within a pre-specified time and sends a timeout error message
     */
    protected void registerAndStartTimer(String message, long timeout) {
        // The task calls timeOut() on this manager, so a subclass override, such as one that
        // closes the connection, runs on the timer thread.
        TimerTask newTimer = new TimerTask() {
            public void run() {
                OpiConnectionManager.this.timeOut();
            }
        };
        // Abort requests to the card service get their own timer, so an abort can be timed while a
        // regular request is still waiting.
        if (opiMessageAnalyzer.isCardServiceMessage(message) && opiMessageAnalyzer.isAbortRequest(message)) {
            if (abortT2Timer != null) {
                throw new IllegalStateException("Can not set abort T2 timer twice");
            }
            // A new Timer, with its own thread, is created only when no live one exists, because a
            // cancelled Timer cannot schedule again.
            if (this.timer == null) {
                this.timer = new Timer("Abort timer");
            }
            this.abortT2Timer = newTimer;
            MPALogging.log("Started ABORT T2 timer");
        } else {
            if (regularT2Timer != null) {
                throw new IllegalStateException("Can not set regular T2 timer twice");
            }
            if (this.timer == null) {
                this.timer = new Timer("Regular action timer");
            }
            this.regularT2Timer = newTimer;
            MPALogging.log("Started REGULAR T2 timer");
        }
        this.timer.schedule(newTimer, timeout);
    }

    /**
     * Cancel the timer that was registered with the provided message.
     *
     * @param message the message with which the timer was registered
     */
    protected void cancelTimer(String message) {
        // A response is matched to the abort timer by the same test used at registration. Any
        // other message cancels the regular timer.
        if (opiMessageAnalyzer.isCardServiceMessage(message) && opiMessageAnalyzer.isAbortRequest(message)) {
            if (abortT2Timer != null) {
                abortT2Timer.cancel();
                abortT2Timer = null;
                if (this.timer != null && regularT2Timer == null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                MPALogging.log("Cancelled ABORT T2 timer");
            }
        } else if (regularT2Timer != null) {
            regularT2Timer.cancel();
            regularT2Timer = null;
            if (this.timer != null && abortT2Timer == null) {
                this.timer.cancel();
                this.timer = null;
            }
            MPALogging.log("Cancelled REGULAR T2 timer");
        }
    }

    /**
     * Close all resources and timers.
     */
    @Override
    public void close() {
        cancelAllTimers();
        this.communicationDelegatesCallbacks.clear();
        this.errorDelegates.clear();
    }

    /**
     * Only the tasks are cancelled and cleared. Clearing the references lets new timers of either
     * kind be registered without IllegalStateException.
     */
    public void cancelAllTimers() {
        if (regularT2Timer != null) {
            regularT2Timer.cancel();
            regularT2Timer = null;
            MPALogging.log("Cancelled REGULAR T2 timer");
        }
        if (abortT2Timer != null) {
            abortT2Timer.cancel();
            abortT2Timer = null;
            MPALogging.log("Cancelled ABORT T2 timer");
        }
    }

    /**
     * Handle a timeout in OPI communication
     */
    protected void timeOut() {
        // compareAndSet ensures RESPONSE_TIMEOUT is broadcast only once, even if both timers fire.
        if (timeoutFlag.compareAndSet(false, true)) {
            broadcastToDelegates(MAPIError.RESPONSE_TIMEOUT);
        }
    }

    /**
     * Safely close a list of closeables.
     *
     * @param closeables the resources that must be closed; null entries are skipped.
     */
    public void doClose(Closeable... closeables) {
        // Each resource is closed on its own, so one failure is logged and does not stop the rest
        // from closing.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception exception) {
                    MPALogging.log("Failed to close resource " + exception, exception);
                }
            }
        }
    }

    /**
     * Initiate the connection to the terminal.
     *
     * @throws IOException if there are problems with the connection.
     */
    public abstract void connect() throws IOException;

    /**
     * Open a thread that will read the channels.
     */
    public abstract void startListeningForMessages();

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect who receives
     * broadcasts.
     */
    public List<ErrorDelegate> errorDelegates() {
        return this.errorDelegates;
    }
}
