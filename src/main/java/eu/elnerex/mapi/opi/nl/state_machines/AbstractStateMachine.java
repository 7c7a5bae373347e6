package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs states one at a time in the order they were requested. nextState only queues a state; the
 * first thread that finds nobody handling states handles the queue until it is empty, so a state
 * requested from inside handleState runs after the current one, and callbacks from socket and UI
 * threads never run two states at once. T is the state enum, S the concrete machine type.
 */
public abstract class AbstractStateMachine<T extends Enum<T>, S> implements StateMachine {

    private final Object lock = new Object();
    private final Queue<T> requestedStates = new ArrayDeque<>();
    private final List<OnStateMachineStoppedListener> stoppedListeners = new CopyOnWriteArrayList<>();
    private boolean handlingStates;
    private volatile boolean stopped;

    @Override
    public abstract void start();

    protected abstract void handleState(T state);

    public void nextState(T state) {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            requestedStates.add(state);
            if (handlingStates) {
                return;
            }
            handlingStates = true;
        }
        try {
            while (true) {
                T next;
                synchronized (lock) {
                    next = requestedStates.poll();
                    if (next == null) {
                        handlingStates = false;
                        return;
                    }
                }
                handleState(next);
            }
        } catch (RuntimeException e) {
            // The states still queued are dropped with the failing one; the next request starts
            // a new run.
            synchronized (lock) {
                requestedStates.clear();
                handlingStates = false;
            }
            throw e;
        }
    }

    /**
     * Marks the machine stopped, drops queued states and calls every stop listener once.
     */
    protected void notifyStopped() {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            stopped = true;
            requestedStates.clear();
        }
        for (OnStateMachineStoppedListener listener : stoppedListeners) {
            listener.onStateMachineStopped();
        }
    }

    @Override
    public void onStateMachineStoppedListener(OnStateMachineStoppedListener listener) {
        boolean callNow;
        synchronized (lock) {
            callNow = stopped;
            if (!callNow) {
                stoppedListeners.add(listener);
            }
        }
        if (callNow) {
            listener.onStateMachineStopped();
        }
    }
}
