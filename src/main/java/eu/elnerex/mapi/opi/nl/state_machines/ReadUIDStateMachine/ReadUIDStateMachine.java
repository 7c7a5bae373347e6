/*
 * Drives a card-detection exchange with the terminal to read a contactless card's UID and reports
 * the outcome as a token result. getServiceRequest builds a zero-euro CARD_DETECTION request, and
 * the inherited state machine sends it. handleReturningResult then turns the parsed
 * CardServiceResponse into callbacks on the context's token delegate and moves to the stopping
 * state. The signature and identification checks read flags from the tender's authorisation
 * response and default to false.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.math.BigDecimal;

public class ReadUIDStateMachine extends
    AbstractOpiNlStateMachine<ReadUIDStateMachine, CardServiceResponse> {

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    // The context's PosData is changed in place, so the flags set here travel inside the same
    // object that goes into the request.
    PosData posData = context.posData();
    // Asking for the flexo block is what lets the response carry the card UID that
    // handleReturningResult hands to the delegate.
    posData.includeFlexo(true);
    posData.requestTransactionInformation(true);

    // A detection request charges nothing, so the amount is fixed at 0.00 EUR.
    return CardServiceRequest.builder()
        .requestType(RequestType.CARD_DETECTION.value())
        .totalAmount(new TotalAmount("EUR", new BigDecimal("0.00")))
        .workstationId(context().workstationId())
        .posData(posData)
        .build();
  }

  @Override
  protected void handleReturningResult() {
    CardServiceResponse serviceResponse = context().serviceResponse();
    // One log entry is written for every response, success or not, with the overall result value
    // as its outcome.
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("read mifare uid")
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(serviceResponse.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());
    // Both branches share this builder. The state comes from the overall result value and the
    // request ID from the response; the success branch adds tender details on top.
    eu.elnerex.mapi.core.api.response.result.TokenResult.TokenResultBuilder tokenResultBuilder = eu.elnerex.mapi.core.api.response.result.TokenResult
        .builder().state(ResultState.from(serviceResponse.overallResultType().value())).requestID(
            serviceResponse.requestId());

    // Only SUCCESS counts here; every other overall result takes the error branch.
    if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
      Tender tender = serviceResponse.tender();
      eu.elnerex.mapi.core.api.response.result.TokenResult successResult = tokenResultBuilder
          .authorisationResponse(tender.authorisationResponse())
          .cardLanguageCode(tender.languageCode())
          .build();
      // The UID is passed to the delegate before onTokenSuccess, and only when the response has a
      // flexo block. Without one, the success callback still fires but no UID is set.
      if (context().serviceResponse().flexo() != null) {
        context().tokenServiceDelegate()
            .cardUID(context().serviceResponse().flexo().param().cardUID());
      }
      context().tokenServiceDelegate().onTokenSuccess(successResult);
    } else {
      eu.elnerex.mapi.core.api.response.result.TokenResult result = tokenResultBuilder.build();
      // Only delegates of this type receive onTokenError with the opi-core TokenResult; onError
      // below is called on every delegate.
      if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
        ((TokenServiceDelegate) context().tokenServiceDelegate())
            .onTokenError(
                eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                    .state(ResultState.from(serviceResponse.overallResultType().value()))
                    .requestID(serviceResponse.requestId()).build());
      }
      context().tokenServiceDelegate()
          .onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR));
    }
    // Both branches end here, so the machine stops after a single response.
    nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
  }


  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    // The getter chain runs inside PropertyResolver, and when it yields no value the result is
    // false, so an absent flag means no customer signature.
    return (Boolean) PropertyResolver.resolve(
        () -> serviceResponse.tender().authorisationResponse()
            .requestCustomerSignature()).orElse(Boolean.FALSE);
  }


  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    return (Boolean) PropertyResolver.resolve(
        () -> serviceResponse.tender().authorisationResponse()
            .requestMerchantSignature()).orElse(Boolean.FALSE);
  }


  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    return (Boolean) PropertyResolver.resolve(
        () -> serviceResponse.tender().authorisationResponse()
            .requestCustomerIdentification()).orElse(Boolean.FALSE);
  }


  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }


  /**
   * Supplies a fresh ReadUIDStateMachine to the shared token-flow builder logic.
   */
  public static class Builder extends
      AbstractTokenFlowBuilder<ReadUIDStateMachine, Builder, CardServiceResponse> {

    @Override
    protected ReadUIDStateMachine createConstruction() {
      return new ReadUIDStateMachine();
    }
  }
}
