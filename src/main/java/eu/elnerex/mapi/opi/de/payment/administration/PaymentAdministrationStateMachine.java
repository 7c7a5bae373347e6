/*
 * Adds only a success callback on top of the output state machine. The subclasses drive the flow
 * and call it with their parsed result.
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.serializers.Serializer;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;

/**
 * Base of the OPI-DE administration state machines. R is the type of the result they report.
 */
public abstract class PaymentAdministrationStateMachine<S, D extends TerminalDelegate, R, X> extends OpiOutputStateMachine<S, D> {

    public PaymentAdministrationStateMachine(Serializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    /**
     * The callback is posted to the Android main loop, so onPaymentAdministrationSuccess runs
     * there and not on the state machine thread. The delegate must already be set.
     */
    protected void successCallback(PaymentAdministrationResult<R> result) {
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(result));
    }
}
