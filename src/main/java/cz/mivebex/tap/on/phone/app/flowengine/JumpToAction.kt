/*
 * Action whose process always returns ActionResult.JUMP_TO for its step class, with isProcessed
 * supplied by the caller.
 */
package cz.mivebex.tap.on.phone.app.flowengine

class JumpToAction(override val isProcessed: isProcessedType, private val clazz: Class<out Step>): BaseAction() {

    override fun process(): ActionResult {
        return ActionResult.JUMP_TO(clazz)
    }

}
