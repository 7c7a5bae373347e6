/*
 * One shared logger that prefixes entries with ELK and passes them to MPALogging.
 */
package eu.elnerex.mapi.core.util;

import eu.elnerex.mapi.core.logging.MPALogging;

/**
 * Action and transaction log; entries are written to MPALogging.
 */
public class ElkLogger {

    private static final ElkLogger instance = new ElkLogger();
    /**
     * Volatile, so a value set on one thread is seen by log calls on another. While it is true,
     * each entry gets an abort-by-merchant suffix.
     */
    private volatile boolean abortByMerchant;

    public static ElkLogger instance() {
        return instance;
    }

    public void log(LogRequest request) {
        MPALogging.log("ELK " + request + (abortByMerchant ? " (abort by merchant)" : ""));
    }

    /**
     * A null throwable still logs the message, because MPALogging skips the stack trace in that
     * case.
     */
    public void logException(Throwable throwable, String requestType) {
        MPALogging.log("ELK exception, request type " + requestType, throwable);
    }

    public void setAbortByMerchant(boolean abortByMerchant) {
        this.abortByMerchant = abortByMerchant;
    }
}
