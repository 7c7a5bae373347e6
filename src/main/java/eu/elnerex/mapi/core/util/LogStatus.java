/*
 * Whether a logged action or transaction was started or finished.
 */
package eu.elnerex.mapi.core.util;

public enum LogStatus {
    INITIATED,
    COMPLETED
}
