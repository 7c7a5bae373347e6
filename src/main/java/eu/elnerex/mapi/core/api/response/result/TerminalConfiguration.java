package eu.elnerex.mapi.core.api.response.result;

/**
 * Terminal configuration; filled by the OPI-NL results.
 */
public class TerminalConfiguration {
}
