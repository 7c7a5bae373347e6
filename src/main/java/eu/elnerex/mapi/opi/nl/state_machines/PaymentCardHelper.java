/*
 * Copies single values out of a CardServiceResponse into PaymentDetails and PaymentCard builders.
 * Each method resolves one property path through PropertyResolver and calls the matching builder
 * setter only when a value is present, so an absent value leaves whatever the builder already
 * held. The class holds no state and the methods do not depend on each other, so they can be
 * called in any order and one instance can serve many responses.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

public class PaymentCardHelper {

    public PaymentCardHelper() {
    }

    /**
     * The acquirer batch, approval code, reference number and timestamp all come from the tender's
     * authorisation response.
     */
    public void convertAcquirerBatch(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().acquirerBatch()).ifPresent(paymentDetailsBuilder::acquirerBatch);
    }

    public void convertApprovalCode(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().approvalCode()).ifPresent(paymentDetailsBuilder::approvalCode);
    }

    public void convertTrxReferenceNumber(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().trxReferenceNumber()).ifPresent(paymentDetailsBuilder::trxReferenceNumber);
    }

    public void convertTimeStamp(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().timestamp()).ifPresent(paymentDetailsBuilder::timestamp);
    }

    /**
     * Amount and currency come from the tender's total amount, not from the authorisation
     * response, and the two are copied separately, so either can be set without the other.
     */
    public void convertAmount(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.tender().totalAmount().amount()).ifPresent(paymentDetailsBuilder::amount);
    }

    public void convertCurrency(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.tender().totalAmount().currency()).ifPresent(paymentDetailsBuilder::currency);
    }

    /**
     * Terminal ID and STAN come from the response's terminal section.
     */
    public void convertTerminalId(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.terminal().terminalId()).ifPresent(paymentDetailsBuilder::terminalId);
    }

    public void convertStan(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.terminal().stan()).ifPresent(paymentDetailsBuilder::stan);
    }

    /**
     * Copies the request ID echoed in the original header into the details' requestId, not the
     * response's own request ID.
     */
    public void convertOriginalHeaderRequestId(CardServiceResponse serviceResponse, PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.originalHeader().requestId()).ifPresent(paymentDetailsBuilder::requestId);
    }

    /**
     * The card fields below fill a PaymentCard builder instead of the payment details one.
     */
    public void convertCardCircuit(CardServiceResponse serviceResponse, PaymentCard.PaymentCardBuilder paymentCardBuilder) {
        PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().cardCircuit()).ifPresent(paymentCardBuilder::cardCircuit);
    }

    public void convertCardUID(CardServiceResponse serviceResponse, PaymentCard.PaymentCardBuilder paymentCardBuilder) {
        // The card UID is read from the flexo parameters, so it is only set when the response
        // contains that section.
        PropertyResolver.resolve(() -> serviceResponse.flexo().param().cardUID()).ifPresent(paymentCardBuilder::cardUID);
    }

    public void convertMaskedCardNumber(CardServiceResponse serviceResponse, PaymentCard.PaymentCardBuilder paymentCardBuilder) {
        // The masked card number is stored in the builder's pan field as it comes from the
        // terminal, without further masking here.
        PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().maskedCardNumber()).ifPresent(paymentCardBuilder::pan);
    }

}
