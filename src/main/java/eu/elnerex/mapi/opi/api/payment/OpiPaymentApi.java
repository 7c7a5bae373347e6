/*
 * Deprecated payment calls for an OPI terminal. The payment overloads differ in which delegate
 * type receives the callbacks, whether a card circuit is given, and whether a SocketMode is
 * passed. Each abort call comes in two forms, one taking a legacy administration delegate and one
 * taking TerminalDelegate.
 */
package eu.elnerex.mapi.opi.api.payment;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.PaymentDelegate;

/**
 * Legacy payment calls of an OPI terminal.
 */
@Deprecated
public interface OpiPaymentApi {

    void payment(ExternalTerminal terminal, eu.elnerex.mapi.opi.api.payment.request.Payment payment, eu.elnerex.mapi.opi.api.payment.response.PaymentDelegate delegate);

    void payment(ExternalTerminal terminal, Payment payment, eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate delegate);

    /**
     * SocketMode chooses whether the terminal's device requests are tunnelled over this request's
     * connection (SINGLE) or left to a second channel (DUAL).
     */
    void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate, SocketMode socketMode);

    void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate);

    void payment(ExternalTerminal terminal, Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate);

    void payment(ExternalTerminal terminal, Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate, SocketMode socketMode);

    /**
     * The legacy administration delegate extends TerminalDelegate, so both forms of each abort
     * call receive the same callbacks.
     */
    void abortOnNewConnection(ExternalTerminal terminal, eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate delegate);

    void abortOnNewConnection(ExternalTerminal terminal, TerminalDelegate delegate);

    void abort(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate);

    void abort(ExternalTerminal terminal, TerminalDelegate delegate);
}
