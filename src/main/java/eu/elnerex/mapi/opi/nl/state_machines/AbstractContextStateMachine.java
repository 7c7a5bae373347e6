package eu.elnerex.mapi.opi.nl.state_machines;

/**
 * State machine that keeps its working data in a context object of type C.
 */
public abstract class AbstractContextStateMachine<T extends Enum<T>, S, C> extends AbstractStateMachine<T, S> {

    private final C context;

    protected AbstractContextStateMachine(C context) {
        this.context = context;
    }

    public C context() {
        return context;
    }
}
