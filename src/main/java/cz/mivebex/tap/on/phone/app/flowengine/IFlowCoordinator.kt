/*
 * Contract for running a flow and managing its listeners.
 */
package cz.mivebex.tap.on.phone.app.flowengine

interface IFlowCoordinator {
    fun startFlow(flow: IFlow)
    fun addListener(flowListener: IFlowListener)
    fun removeAllListeners()
}
