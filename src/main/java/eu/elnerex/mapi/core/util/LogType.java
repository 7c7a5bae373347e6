/*
 * Whether a log entry is about a terminal action or a transaction.
 */
package eu.elnerex.mapi.core.util;

public enum LogType {
    TERMINAL_ACTION,
    TRANSACTION
}
