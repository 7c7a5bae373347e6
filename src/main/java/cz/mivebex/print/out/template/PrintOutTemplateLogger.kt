/*
 * Receives the library's debug and error messages once passed to setLogger.
 */
package cz.mivebex.print.out.template

interface PrintOutTemplateLogger {
    fun debug(message: String)
    fun error(message: String)
}
