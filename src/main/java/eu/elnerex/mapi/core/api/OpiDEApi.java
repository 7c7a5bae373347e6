package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * Every method here has a default body that throws UnsupportedOperationException. An
 * implementation overrides only the operations its terminal supports, so callers must be ready for
 * that exception on any call.
 */
public interface OpiDEApi {

    /**
     * Call for the initialisation of the terminal
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void initialisation(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        // Uses TerminalApi's shared helper, so the exception message is the same as for
        // TerminalApi and TokenApi operations.
        TerminalApi.unsupported();
    }

    /**
     * Call for the reconciliation with day closing. If the reconciliation was successful, a day closing is then always automatically carried out. Extensive reconciliations are carried out. A reconciliation is necessary before each day closing.
     *
     * @param terminal
     * @param terminalDelegate
     * @deprecated
     */
    @Deprecated
    default void reconciliationWithClosure(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        // Deprecated, but the default body still throws rather than forwarding to any other
        // operation.
        TerminalApi.unsupported();
    }

    /**
     * The Call for the Startup leads the POI through its complete initialization and puts it into "idle" operating condition. All services are started including key update and re-configuration of devices.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void startup(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Initiates the card reader controlling the reading, inserting or flipping of the card. The details of the data read from the card will be provided on the payload parameters of the CardReadRequest. The Card reading request (chip, magnetic strip or contact less)
     *
     * @param terminal
     * @param cardReadDelegate
     * @param cardReadRequest
     */
    default void cardRead(final ExternalTerminal terminal, final CardReadDelegate cardReadDelegate, final CardReadRequest cardReadRequest) {
        // By its contract, this reading step comes before paymentAfterCardRead, which expects the
        // card data to be available already.
        TerminalApi.unsupported();
    }

    /**
     * Initiates payment after the card reader have been called and the card data is accessible to the POI executable.
     *
     * @param terminal
     * @param payment
     * @param paymentDelegate
     */
    default void paymentAfterCardRead(final ExternalTerminal terminal, final Payment payment, final PaymentDelegate paymentDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Initiates the retrieval of available updates and correspondingly the start of the TMS (terminal management system).
     *
     * @param terminal
     * @param terminalDelegate
     * @param path
     */
    default void callTMS(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate, final String path) {
        TerminalApi.unsupported();
    }

    /**
     * Initiates the checking of terminal passwords. Depending on the password, the terminal will then allow access to the Service or Manager menu or not.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void checkPassword(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Initiates the resetting of the terminal to factory settings
     *
     * @param terminal
     * @param terminalDelegate
     * @deprecated use resetToFactorySettings
     */
    @Deprecated
    default void factoryReset(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        // The default does not forward to resetToFactorySettings. An implementation that overrides
        // only the newer method still throws here.
        TerminalApi.unsupported();
    }

    /**
     * Initiates the resetting of the terminal to factory settings
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void resetToFactorySettings(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Initiates the display of a specifically prepared menu for multi vendor interface. Specific for Germany.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void startServiceMenu(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Call to launch the OAM Server's applications.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void oamServerApplications(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Initiates an operation on the terminal.
     *
     * @param terminal
     * @param terminalDelegate
     * @param terminalOperationType
     */
    default void terminalOperation(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate, final TerminalOperationType terminalOperationType) {
        TerminalApi.unsupported();
    }

    /**
     * Initiates an administration operation on the terminal.
     *
     * @param terminal
     * @param terminalDelegate
     * @param terminalAdministrationOperationType
     */
    default void terminalAdministrationOperation(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate, final TerminalAdministrationOperationType terminalAdministrationOperationType) {
        TerminalApi.unsupported();
    }

    /**
     * Sets a terminal specific command.
     *
     * @param terminal
     * @param terminalDelegate
     * @param terminalCommandRequest
     * @param agent
     */
    default void terminalCommand(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate, final TerminalCommandRequest terminalCommandRequest, final Agent agent) {
        // The agent is passed separately from the request, so an implementation receives both and
        // must decide how to combine them.
        TerminalApi.unsupported();
    }

    /**
     * Get the version information of the ELME.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void elmeVersionInfo(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Retrieves terminal menu item from ELME.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void retrieveTerminalMenuItem(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate, final String terminalMenuItemName) {
        // The menu item name is passed through as given. The default body throws before looking at
        // it.
        TerminalApi.unsupported();
    }
}
