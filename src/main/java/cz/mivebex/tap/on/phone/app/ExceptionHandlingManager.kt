/*
 * Installs a process-wide handler for uncaught exceptions. It writes the full stack trace to the
 * SLF4J logger, then passes the exception on to the previous default handler, so the platform's
 * usual crash handling still follows.
 */
package cz.mivebex.tap.on.phone.app

import android.content.Context
import java.io.PrintWriter
import java.io.StringWriter
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ExceptionHandlingManager(private val context: Context):Thread.UncaughtExceptionHandler {

    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(ExceptionHandlingManager::class.java)

        fun bind(context: Context) {
            Thread.setDefaultUncaughtExceptionHandler(ExceptionHandlingManager(context))
        }
    }

    /**
     * Read at construction, before bind installs this instance, so it holds the earlier default
     * handler; the !! throws if none was set.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()!!

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        val errors = StringWriter()
        exception.printStackTrace(PrintWriter(errors))
        val stackTrace: String = errors.toString()

        LOGGER.error(stackTrace)

        defaultHandler.uncaughtException(thread,exception)
    }
}
