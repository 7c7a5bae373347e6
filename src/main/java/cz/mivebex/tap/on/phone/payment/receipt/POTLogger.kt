/*
 * Adapts the print-out template library's logger interface to SLF4J, forwarding debug and error
 * text to one shared logger named after this class.
 */
package cz.mivebex.tap.on.phone.payment.receipt

import cz.mivebex.print.out.template.PrintOutTemplateLogger
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class POTLogger : PrintOutTemplateLogger {
    override fun debug(text: String) = LOGGER.debug(text)

    override fun error(text: String) = LOGGER.error(text)

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(POTLogger::class.java)
    }
}
