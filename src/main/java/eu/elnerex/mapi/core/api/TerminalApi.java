package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * All operations default to throwing UnsupportedOperationException. Implementations override only
 * what the connected terminal supports.
 */
public interface TerminalApi {

    default void status(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    default void repeatLastMessage(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    /**
     * Reprints the last ticket.
     *
     * @param terminal
     * @param terminalDelegate
     * @deprecated use retrieveLastTicket
     */
    @Deprecated
    default void reprintLastTicket(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }


    /**
     * Triggers the terminal to repeat the last printed receipt.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void retrieveLastTicket(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    /**
     * When this is called, it instructs the terminal to read the Mifare UID of the newly presented card.
     *
     * @param terminal
     * @param tokenDelegate
     */
    default void readMifareUID(final ExternalTerminal terminal, final TokenDelegate tokenDelegate) { unsupported(); }


    /**
     * Triggers the terminal to retrieve a receipt showing the transactions for the current day and prints them through the POI's receipt printer.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void transactionOverview(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }


    /**
     * This triggers the terminal to close the Day and carry out necessary checks with the acquirer such as reconciliation; it sends all the transaction information and totals to the acquirer and closes the Day.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void periodClosing(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    /**
     * Call for partial period closing check of the data for the current day.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void partialPeriodClosing(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    /**
     * If the day-end printout of the receipt printer is not to be given to the customer after day closing, calling the ticket reprint end-of-day report reprints the receipt.
     *
     * @param terminal
     * @param terminalDelegate
     */
    default void ticketReprintPeriodClosing(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    /**
     * Tries to automatically reverse the payment transaction as soon as possible
     *
     * @param terminal
     * @param paymentReference
     * @param terminalDelegate
     */
    default void recoverPayment(final ExternalTerminal terminal, final String paymentReference, final TerminalDelegate terminalDelegate) { unsupported(); }


    /**
     * No documented contract here. The default throws like every other operation.
     */
    default void cardCircuits(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    default void retrieveOpenPreAuthorisations(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) { unsupported(); }

    /**
     * This is shared with OpiDEApi, which calls it as TerminalApi.unsupported(). Static interface
     * methods are not inherited by implementing classes, so other callers must qualify it. It
     * always throws, so it never returns normally.
     */
    static void unsupported() {
        throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
    }
}
