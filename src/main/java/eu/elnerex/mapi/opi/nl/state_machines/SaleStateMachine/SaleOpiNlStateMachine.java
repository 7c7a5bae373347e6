/*
 * Turns a Payment into an OPI NL card-payment request, and turns the terminal's
 * CardServiceResponse back into a payment Result. getServiceRequest copies the shift number,
 * merchant reference, approval code, POS timestamp and requested card circuits into the outgoing
 * request. The inherited state machine sends that request and later calls one of the two convert
 * methods. Both methods produce the same Result shape and log the sale. The class is abstract, and
 * concrete variants create their instances through their own Builder.
 */
package eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.PaymentCardHelper;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.RequestCardCircuitCollection;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import hidden.org.apache.commons.lang3.StringUtils;

import java.util.Random;

public abstract class SaleOpiNlStateMachine extends
    AbstractOpiNlStateMachine<SaleOpiNlStateMachine, CardServiceResponse> {

  /**
   * Optional. It is set through Builder.shiftNumber and written into PosData only when non-null.
   */
  private Integer shiftNumber;
  /**
   * Copies individual card and transaction fields from the response into the result builders.
   */
  private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    Payment payment = context.payment();
    Money money = payment.amount();
    PosData posData = context.posData();
    CardServiceRequest.CardServiceRequestBuilder cardServiceRequestBuilder = CardServiceRequest.builder();
    if (shiftNumber != null) {
      // The shift number is sent as a string; when it is null, whatever PosData already holds is
      // left as it is.
      posData.shiftNumber(String.valueOf(shiftNumber));
    }
    posData.merchantReference(context.payment().merchantReference());
    // isNotEmpty skips both null and "", so an empty approval code or timestamp is never copied.
    if (StringUtils.isNotEmpty(payment.approvalCode())) {
      posData.approvalCode(payment.approvalCode());
    }

    if (StringUtils.isNotEmpty(payment.posTimestamp())) {
      posData.posTimeStamp(payment.posTimestamp());
    }

    // The circuit collection is attached only when the payment requests one and its list is
    // present; otherwise the request carries none.
    if (payment.cardCircuitCollectionRequest() != null && payment.cardCircuitCollectionRequest().cardCircuits() != null) {
      cardServiceRequestBuilder.requestCardCircuitCollection(
          new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits()));
    }

    // The currency goes out as its ISO code, e.g. "EUR", and the amount value is passed unchanged.
    // A missing or empty request ID is replaced by the decimal string of a random non-negative int
    // below Integer.MAX_VALUE, e.g. "48213".
    return cardServiceRequestBuilder
        .requestType(RequestType.CARD_PAYMENT.value())
        .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
        .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? payment.requestId()
            : String.valueOf(new Random().nextInt(Integer.MAX_VALUE)))
        .workstationId(context().workstationId())
        .posData(posData)
        .privateData(context().privateData().build())
        .build();
  }

  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    return (Boolean) PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse()
            .requestCustomerSignature())
        .orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    return (Boolean) PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse()
            .requestMerchantSignature())
        .orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    return (Boolean) PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse()
            .requestCustomerIdentification())
        .orElse(Boolean.FALSE);
  }


  @Override
  protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
    PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
    // Circuit and masked number go into the card builder, which is built before being placed in
    // PaymentDetails below.
    paymentCardHelper.convertCardCircuit(serviceResponse, paymentCardBuilder);
    paymentCardHelper.convertMaskedCardNumber(serviceResponse, paymentCardBuilder);

    PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
        .paymentCard(paymentCardBuilder.build())
        .requestId(serviceResponse.requestId())
        .workstationId(serviceResponse.workstationId());
    // Each helper call fills a field of the details builder from the corresponding part of the
    // response.
    paymentCardHelper.convertStan(serviceResponse, paymentDetailsBuilder);
    paymentCardHelper.convertTerminalId(serviceResponse, paymentDetailsBuilder);
    paymentCardHelper.convertCurrency(serviceResponse, paymentDetailsBuilder);
    paymentCardHelper.convertAmount(serviceResponse, paymentDetailsBuilder);
    paymentCardHelper.convertTimeStamp(serviceResponse, paymentDetailsBuilder);
    paymentCardHelper.convertApprovalCode(serviceResponse, paymentDetailsBuilder);
    paymentCardHelper.convertAcquirerBatch(serviceResponse, paymentDetailsBuilder);

    // Logging happens here, so every converted response, success or failure, yields one sale log
    // entry.
    ElkLogger.instance().log(LogRequest.builder()
        .transaction_type("sale")
        .protocol(context().terminal().terminalType().toString())
        .transaction_result(serviceResponse.overallResultType().value())
        .transaction_status(LogStatus.COMPLETED)
        .type(LogType.TRANSACTION)
        .build());

    // The state comes straight from the overall result value. Decline information is attached only
    // when the response has a diagnosis block and is null otherwise.
    return Result.builder()
        .initialiseAsPaymentResult(paymentDetailsBuilder.build())
        .withState(serviceResponse.overallResultType().value())
        .withTransactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(
            serviceResponse.diagnosis().module(), serviceResponse.diagnosis().hostDeclineReason(),
            serviceResponse.diagnosis().terminalDeclineReason()) : null)
        .build();
  }

  @Override
  protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
    // Failure responses go through the same conversion, so a declined sale still yields a payment
    // Result with whatever card and amount data came back, and its state marks the failure.
    return convertServiceResponseToSuccessResult(serviceResponse);
  }

  public static class Builder extends
      AbstractPaymentFlowBuilder<SaleOpiNlStateMachine, Builder, CardServiceResponse> {

    public Builder shiftNumber(Integer shiftNumber) {
      // This writes straight into the instance under construction; the value is read when
      // getServiceRequest builds the request.
      this.construction.shiftNumber = shiftNumber;
      return this;
    }

    @Override
    protected SaleOpiNlStateMachine createConstruction() {
      return null;
    }
  }
}
