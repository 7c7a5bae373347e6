package eu.elnerex.mapi.opi.core;

/**
 * OPI variant a connection speaks.
 */
public enum OpiDialect {
    OPI_NL,
    OPI_DE
}
