package eu.elnerex.mapi.opi.nl.state_machines;

/**
 * Marks a flow that shows the customer receipt as soon as it arrives instead of after the service
 * response.
 */
public interface SubMenuStateMachine {
}
