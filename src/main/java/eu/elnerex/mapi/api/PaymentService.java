package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

/**
 * The app's entry for payments: hands each call to the payment service of the terminal's type.
 * Holds no state, so a new one may be made for each payment.
 */
public class PaymentService {

    public void payment(ExternalTerminal terminal, Payment payment, PaymentDelegate delegate) {
        switch (terminal.terminalType()) {
            case ATTENDED_OPI_DE, UNATTENDED_OPI_DE ->
                    eu.elnerex.mapi.opi.de.payment.PaymentService.instance().payment(terminal, payment, delegate);
            default -> throw new UnsupportedOperationException(MAPIError.UNSUPPORTED.description());
        }
    }
}
