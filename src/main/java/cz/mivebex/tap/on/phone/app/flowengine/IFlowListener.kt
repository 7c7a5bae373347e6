/*
 * Hooks around flows, actions and transactions; every method defaults to doing nothing, so
 * implementers override only what they need.
 */
package cz.mivebex.tap.on.phone.app.flowengine

interface IFlowListener {
    fun beforeFlow(flowName: String) {}
    fun afterFlow(flowName: String) {}
    fun beforeAction(actionName: String) {}
    fun afterAction(actionName: String) {}
    fun beforeTransaction() {}
    fun afterTransaction() {}
}
