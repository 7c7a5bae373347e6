package eu.elnerex.mapi.core.api.response;

/**
 * Transaction totals without closing; filled by the OPI-NL results.
 */
public class TransactionOverview {
}
