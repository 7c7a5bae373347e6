/*
 * Severity values passed to Logger.log, declared from TRACE through ERROR.
 */
package eu.elnerex.mapi.opi.nl.domain;

public enum LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
