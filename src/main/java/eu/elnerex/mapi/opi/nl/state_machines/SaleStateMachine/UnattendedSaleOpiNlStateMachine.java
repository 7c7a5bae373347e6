/*
 * Specialises the sale flow for unattended terminals. The payment request's private data also
 * carries e-receipt texts, Eichrecht data and display windows, and the request carries a reference
 * number. After the terminal step, processDeliveryBoxOutput hands a callback to the delegate, and
 * the delegate's answer decides whether the success or failure device-response path runs.
 */
package eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.RequestCardCircuitCollection;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;

import hidden.org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class UnattendedSaleOpiNlStateMachine extends SaleOpiNlStateMachine {

  /**
   * Reassigned from the context on each getServiceRequest call.
   */
  private Payment payment;
  /**
   * This class's own shift number. The subclass Builder writes here, and the overridden
   * getServiceRequest reads this field, not the parent's.
   */
  private Integer shiftNumber;
  private List<EReceiptAdditionalText> additionalTextList = new ArrayList<>();
  

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    payment = context.payment();
    Money money = payment.amount();
    // The context's private-data builder is filled in step by step and built once, in the final
    // request.
    PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();
    CardServiceRequest.CardServiceRequestBuilder cardServiceRequestBuilder = CardServiceRequest.builder();
    PosData posData = context.posData();
    if (shiftNumber != null) {
      posData.shiftNumber(String.valueOf(shiftNumber));
    }

    posData.merchantReference(context.payment().merchantReference());
    // Only null is screened here, so an empty approval code is still copied into PosData.
    if (payment.approvalCode() != null) {
      posData.approvalCode(payment.approvalCode());
    }
    // ObjectUtils.isNotEmpty treats null and empty alike, so neither adds an entry.
    if (ObjectUtils.isNotEmpty(payment.eReceiptAdditionalTextRequests())) {
      privateDataBuilder.eReceiptAdditionalText(payment.eReceiptAdditionalTextRequests());
    }
    if (ObjectUtils.isNotEmpty(payment.germanEichrecht())){
      privateDataBuilder.germanEichreicht(payment.germanEichrecht());
    }
    if (context().terminal().terminalDisplayText() != null) {
      // Each terminal display text becomes one Window, built from its window description and
      // display lines, in list order.
      privateDataBuilder.window(context().terminal().terminalDisplayText().stream()
          .map(terminalDisplayText -> new Window(
              terminalDisplayText.terminalDisplayTextWindow().description(),
              terminalDisplayText.displayLines()))
          .collect(Collectors.toList()));

    }

    if (payment.cardCircuitCollectionRequest() != null && payment.cardCircuitCollectionRequest().cardCircuits() != null) {
      cardServiceRequestBuilder.requestCardCircuitCollection(
          new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits()));
    }

    // Compared with the parent request, this one adds the reference number and the enriched
    // private data; a missing or empty request ID gets the same random fallback.
    return cardServiceRequestBuilder
        .requestType(RequestType.CARD_PAYMENT.value())
        .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
        .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? payment.requestId()
            : String.valueOf(new Random().nextInt(Integer.MAX_VALUE)))
        .workstationId(context().workstationId())
        .privateData(privateDataBuilder.build())
        .referenceNumber(payment.referenceNumber())
        .posData(posData)
        .build();
  }

  @Override
  public void processDeliveryBoxOutput() {
    // The boolean the delegate passes to proceed alone decides which device-response handler runs.
    context().delegate().onDeliverGoodsOrServices(new DeliveryBoxCallback() {
      @Override
      public void proceed(boolean success) {
        if (success) {
          handleSuccessDeviceResponse();
        } else {
          handleFailureDeviceResponse();
        }
      }
    });
  }

  /**
   * Reuses the parent builder's steps but creates an unattended instance.
   */
  public static class Builder extends SaleOpiNlStateMachine.Builder {

    @Override
    protected UnattendedSaleOpiNlStateMachine createConstruction() {
      return new UnattendedSaleOpiNlStateMachine();
    }

    @Override
    public UnattendedSaleOpiNlStateMachine.Builder shiftNumber(Integer shiftNumber) {
      ((UnattendedSaleOpiNlStateMachine) this.construction).shiftNumber = shiftNumber;
      return this;
    }
  }
}
