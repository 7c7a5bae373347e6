/*
 * Routes every TerminalApi call to the administration service that matches the terminal's type,
 * picked afresh on each call. service() maps the German, Dutch and Swiss OPI pairs, attended and
 * unattended, to their services, and each public method then forwards its arguments unchanged.
 * Terminal types outside those six throw UnsupportedOperationException before anything is sent.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;

/**
 * The app's entry for terminal administration: hands each call to the administration service of
 * the terminal's type. Holds no state, so a new one may be made for each call.
 */
public class TerminalService implements TerminalApi {

    /**
     * Created once when the class loads and shared by every TerminalService instance. The German
     * and Swiss services are obtained from their own instance() calls instead.
     */
    private static final TerminalApi NL_ADMINISTRATION = new eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService();

    /**
     * A null terminal fails on terminalType(). A null type also fails, because a switch on a null
     * enum throws NullPointerException.
     */
    private TerminalApi service(ExternalTerminal terminal) {
        switch (terminal.terminalType()) {
            // Each case names an attended and an unattended variant, so both kinds of terminal in
            // a country share one service.
            case ATTENDED_OPI_DE, UNATTENDED_OPI_DE:
                return PaymentAdministrationService.instance();
            case ATTENDED_OPI_NL, UNATTENDED_OPI_NL:
                return NL_ADMINISTRATION;
            case ATTENDED_OPI_CH, UNATTENDED_OPI_CH:
                return eu.elnerex.mapi.opi.ch.PaymentAdministrationService.instance();
            // For any other type, the message is the UNSUPPORTED description, "Unsupported".
            default:
                throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }
    }

    @Override
    public void status(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Each forwarding method resolves the service first, so an unsupported type throws before
        // the delegate is ever used.
        service(terminal).status(terminal, terminalDelegate);
    }

    @Override
    public void repeatLastMessage(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).repeatLastMessage(terminal, terminalDelegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).reprintLastTicket(terminal, terminalDelegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).retrieveLastTicket(terminal, terminalDelegate);
    }

    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate tokenDelegate) {
        service(terminal).readMifareUID(terminal, tokenDelegate);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).transactionOverview(terminal, terminalDelegate);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).periodClosing(terminal, terminalDelegate);
    }

    @Override
    public void partialPeriodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).partialPeriodClosing(terminal, terminalDelegate);
    }

    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).ticketReprintPeriodClosing(terminal, terminalDelegate);
    }

    @Override
    public void recoverPayment(ExternalTerminal terminal, String paymentReference, TerminalDelegate terminalDelegate) {
        // The payment reference is passed through without being checked; the chosen service
        // decides what to do with it.
        service(terminal).recoverPayment(terminal, paymentReference, terminalDelegate);
    }

    @Override
    public void cardCircuits(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).cardCircuits(terminal, terminalDelegate);
    }

    @Override
    public void retrieveOpenPreAuthorisations(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        service(terminal).retrieveOpenPreAuthorisations(terminal, terminalDelegate);
    }
}
