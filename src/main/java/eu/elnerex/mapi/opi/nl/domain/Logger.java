package eu.elnerex.mapi.opi.nl.domain;

/**
 * Receives the log lines of an OPI NL state machine.
 */
public interface Logger {

    void log(LogLevel level, String message);
}
