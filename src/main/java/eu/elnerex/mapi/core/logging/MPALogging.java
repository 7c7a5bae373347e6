package eu.elnerex.mapi.core.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The SDK's log: every line goes to each logger the app added. Logging never throws.
 */
public final class MPALogging {

    private static final List<Consumer<String>> loggers = new CopyOnWriteArrayList<>();

    private MPALogging() {
    }

    public static void addLogger(Consumer<String> logger) {
        loggers.add(logger);
    }

    public static void log(String message) {
        for (Consumer<String> logger : loggers) {
            try {
                logger.accept(message);
            } catch (RuntimeException ignored) {
                // a failing logger must not break the flow
            }
        }
    }

    public static void log(String message, Throwable throwable) {
        StringWriter trace = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(trace));
        }
        log(message + System.lineSeparator() + trace);
    }
}
