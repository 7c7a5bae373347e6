package eu.elnerex.mapi.opi.nl.state_machines;

/**
 * A machine StateMachineManager can start and watch for its end.
 */
public interface StateMachine {

    void start();

    /**
     * The listener runs once when the machine stops, or at once if it has already stopped.
     */
    void onStateMachineStoppedListener(OnStateMachineStoppedListener listener);

    @FunctionalInterface
    interface OnStateMachineStoppedListener {
        void onStateMachineStopped();
    }
}
