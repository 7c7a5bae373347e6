/*
 * Runs a zero-amount card validation on an OPI NL terminal and reports the outcome to the token
 * delegate. The overridden hooks supply the request to send, the expected response type and the
 * signature and identification flags, and they forward the e-journal and customer display text to
 * the delegate. handleReturningResult logs the action and turns the response into a TokenResult,
 * passed to onTokenSuccess, or into a CARD_VALIDATION_FAILED error, passed to onError. It then
 * moves the machine to the stopping state. The optional token purpose can only be set through the
 * nested Builder; when it is present, the terminal is asked for a token item that comes back as a
 * tracking token.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Diagnosis;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TokenItem;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.math.BigDecimal;

public class CardValidationStateMachine extends AbstractOpiNlStateMachine<CardValidationStateMachine, CardServiceResponse> {

    /**
     * Optional, and null unless set through Builder.tokenPurpose; it decides whether a token item
     * goes into the request's private data.
     */
    private TokenPurpose tokenPurpose;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {

        // Starts from an empty PrivateData builder rather than context.privateData(), so the only
        // private data sent is the optional token item.
        PrivateData.PrivateDataBuilder privateData = PrivateData.builder();
        // posData() builds a new PosData on each call, seeded from the language code and terminal
        // settings, and the flag set below overrides whatever terminal setting was copied in.
        PosData posData = context.posData();

        // transaction information is always requested for card validation
        posData.requestTransactionInformation(true);
 

        // With no token purpose the private data is built empty and no token is requested;
        // otherwise the purpose's value is sent with a fixed secret ID.
        if (tokenPurpose != null) {
            privateData.tokenItem(TokenItem.builder()
                    .tokenPurpose(tokenPurpose.getValue())
                    .secretID("Default")
                    .build());
        }

        // A validation moves no money, so the total is always 0.00 EUR whatever the terminal's
        // currency.
        return CardServiceRequest.builder()
            .requestType(RequestType.CARD_VALIDATION.value())
                .totalAmount(new TotalAmount("EUR", new BigDecimal("0.00")))
                .workstationId(context().workstationId())
                .posData(posData)
                .privateData(privateData.build())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // An empty result from the resolver defaults to false, so no customer signature is asked
        // for when the authorisation response carries no flag; the two hooks below follow the same
        // rule.
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerSignature()).orElse(false);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature()).orElse(false);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerIdentification()).orElse(false);
    }

    @Override
    protected void handleStoreEJournal() {
        context().tokenServiceDelegate().storeEJournal(context().eJournal());
    }

    @Override
    protected void handleCustomerDisplay() {
        // deviceRequest is dereferenced without a null check, so it must be on the context before
        // this hook runs; the display is only written when that request asks for customer display
        // output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleReturningResult() {

        final CardServiceResponse serviceResponse = context().serviceResponse();

        // Needs the terminal on the context for the protocol field, and it logs the action as
        // COMPLETED whether the result is a success or not.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card validation")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // The builder is shared by both branches below, so state, request ID and decline
        // information are set identically for success and failure; decline information stays null
        // when the response has no diagnosis.
        TokenResult.TokenResultBuilder tokenResultBuilder = TokenResult.builder()
                .state(ResultState.from(serviceResponse.overallResultType().value()))
                .requestID(serviceResponse.requestId())
                .transactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(serviceResponse.diagnosis().module(),
                        serviceResponse.diagnosis().hostDeclineReason(),
                        serviceResponse.diagnosis().terminalDeclineReason()) : null);

        // Only SUCCESS counts as success, and every other overall result is reported through
        // onError.
        if(OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {

            // On success the tender is used without a null check, so a successful response must
            // carry one.
            Tender tender = serviceResponse.tender();

            TrackingToken trackingToken = null;

            // The tracking token stays null unless the response has both private data and a token
            // item, for example when no token purpose was sent.
            if (serviceResponse.privateData() != null && serviceResponse.privateData().tokenItem() != null) {
                TokenItem tokenItem = serviceResponse.privateData().tokenItem();
                trackingToken = TrackingToken.builder()
                        .tokenPurpose(tokenItem.tokenPurpose())
                        .token(tokenItem.token())
                        .build();
            }

            context().tokenServiceDelegate().onTokenSuccess(tokenResultBuilder
                    .authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .trackingToken(trackingToken)
                    .build());

        } else {
            context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(
                    MAPIError.CARD_VALIDATION_FAILED, tokenResultBuilder.build()));
        }

        // Reached on both paths, so the machine always stops after exactly one delegate callback.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    public static class Builder extends AbstractTokenFlowBuilder<CardValidationStateMachine, Builder, CardServiceResponse> {

        @Override
        protected CardValidationStateMachine createConstruction() {
            return new CardValidationStateMachine();
        }

        public Builder tokenPurpose(TokenPurpose tokenPurpose) {
            // Writes straight into the instance under construction, so it must be called before
            // the builder hands that instance out.
            construction.tokenPurpose = tokenPurpose;
            return this;
        }
    }

}
