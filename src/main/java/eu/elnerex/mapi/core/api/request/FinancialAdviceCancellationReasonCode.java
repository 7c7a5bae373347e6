package eu.elnerex.mapi.core.api.request;

/**
 * Why a financial advice is cancelled.
 */
public enum FinancialAdviceCancellationReasonCode {
}
