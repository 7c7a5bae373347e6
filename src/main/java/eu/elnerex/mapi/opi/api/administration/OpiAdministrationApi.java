/*
 * Declares the administration operations an OPI terminal backend may offer, each taking the target
 * ExternalTerminal and a delegate that receives the outcome. Twelve operations are default methods
 * that only call TerminalApi.unsupported(), so an implementer overrides just the ones its terminal
 * handles. Three overloads have no body and must be implemented: repeating the last message,
 * reprinting the last ticket and status, each with the response-package
 * PaymentAdministrationDelegate. Methods that share a name differ only by delegate type: the
 * response-package delegate, the eu.elnerex.mapi.opi delegate or the OPI NL delegate.
 */
package eu.elnerex.mapi.opi.api.administration;

import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.de.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.opi.nl.payment.administration.OpiNlPaymentAdministrationDelegate;

@Deprecated
public interface OpiAdministrationApi extends TerminalApi {
    // read uids
    @Deprecated
    default void readMifareUID(final ExternalTerminal externalTerminal, final TokenServiceDelegate responseDelegate) {
        TerminalApi.unsupported();
    }

    // initialisation
    @Deprecated
    default void initialisation(final ExternalTerminal externalTerminal, final PaymentAdministrationDelegate responseDelegate) {
        TerminalApi.unsupported();
    }
    // card reader status
    default void cardReaderStatus(final ExternalTerminal externalTerminal, final CardReaderStatusDelegate responseDelegate) {
        // This is the only operation here not marked @Deprecated, but by default it still ends in
        // TerminalApi.unsupported().
        TerminalApi.unsupported();
    }
    // reconcile
    @Deprecated
    default void reconciliationWithClosure(final ExternalTerminal externalTerminal, final PaymentAdministrationDelegate responseDelegate) {
        TerminalApi.unsupported();
    }
    // display start menu
    @Deprecated
    default void displayStartMenu(final ExternalTerminal externalTerminal, final PaymentAdministrationDelegate responseDelegate) {
        TerminalApi.unsupported();
    }
    // Start up
    @Deprecated
    default void startup(final ExternalTerminal externalTerminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate responseDelegate) {
        // This delegate is the eu.elnerex.mapi.opi PaymentAdministrationDelegate, not the imported
        // response one; the qualified name is what separates the overloads.
        TerminalApi.unsupported();
    }
    // reprint ticket OPI NL
    @Deprecated
    default void reprintTicket(final ExternalTerminal externalTerminal, final OpiNlPaymentAdministrationDelegate responseDelegate) {
        TerminalApi.unsupported();
    }
    // repeat last message OPI NL
    @Deprecated
    default void repeatLastMessage(final ExternalTerminal externalTerminal, final OpiNlPaymentAdministrationDelegate responseDelegate) {
        // This is the OPI NL overload. A caller that passes the response-package delegate instead
        // reaches the abstract repeatLastMessage below, which every implementer must supply.
        TerminalApi.unsupported();
    }
    // request status
    @Deprecated
    default void status(final ExternalTerminal externalTerminal, final OpiNlPaymentAdministrationDelegate responseDelegate) {
        // This is one of three status overloads. The static type of the delegate argument picks
        // which one runs, so a bare null argument would be ambiguous at compile time.
        TerminalApi.unsupported();
    }

    // repeat last payment result
    @Deprecated
    default void repeatLastPaymentResult(final ExternalTerminal externalTerminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate responseDelegate) {
        TerminalApi.unsupported();
    }

    // reprint last ticket
    @Deprecated
    default void reprintLastTicket(final ExternalTerminal externalTerminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate responseDelegate) {
        TerminalApi.unsupported();
    }

    // payment status
    @Deprecated
    default void status(final ExternalTerminal externalTerminal, final eu.elnerex.mapi.opi.PaymentAdministrationDelegate responseDelegate) {
        TerminalApi.unsupported();
    }

    /**
     * Unlike the operations above, this one is abstract, so every class implementing this
     * interface must give it a body.
     */
    @Deprecated
    void repeatLastMessage(final ExternalTerminal externalTerminal, final PaymentAdministrationDelegate responseDelegate);

    @Deprecated
    void reprintLastTicket(final ExternalTerminal externalTerminal, final PaymentAdministrationDelegate responseDelegate);

    @Deprecated
    void status(final ExternalTerminal externalTerminal, final PaymentAdministrationDelegate responseDelegate);
}
