/*
 * Action that always returns ActionResult.STOP with the StopType given at construction.
 */
package cz.mivebex.tap.on.phone.app.flowengine

class StopAction(override val isProcessed: isProcessedType, private val type: StopType): BaseAction() {

    override fun process(): ActionResult {
        return ActionResult.STOP(type)
    }

}
