package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;

/**
 * The terminal and machine of the flow that is running, so an abort can reach the live connection.
 */
public class OngoingConnectionInformation {

    private final ExternalTerminal terminal;
    private final AbstractOpiNlStateMachine<?, ?> stateMachine;

    public OngoingConnectionInformation(ExternalTerminal terminal, AbstractOpiNlStateMachine<?, ?> stateMachine) {
        this.terminal = terminal;
        this.stateMachine = stateMachine;
    }

    public ExternalTerminal terminal() {
        return terminal;
    }

    public AbstractOpiNlStateMachine<?, ?> stateMachine() {
        return stateMachine;
    }
}
