/*
 * Shared base of flows and actions; isProcessed is an optional function returning Boolean.
 */
package cz.mivebex.tap.on.phone.app.flowengine

typealias isProcessedType = () -> Boolean

interface Step {

    val isProcessed: isProcessedType?

}
