/*
 * Base for flows: the step runs unless isProcessed is overridden, and it gets a logger named after
 * the concrete subclass.
 */
package cz.mivebex.tap.on.phone.app.flowengine

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseFlow(override val isProcessed: () -> Boolean = {true}) : IFlow {
    val LOGGER: Logger get() = LoggerFactory.getLogger(javaClass.name)
}
