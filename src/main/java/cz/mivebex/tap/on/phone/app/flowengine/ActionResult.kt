/*
 * Result an action returns to the coordinator: continue, stop with a StopType, or jump to a step
 * class.
 */
package cz.mivebex.tap.on.phone.app.flowengine

sealed class ActionResult {
    companion object {
        val CONTINUE = Continue()
        fun STOP(type: StopType) : Stop {
            return Stop(type)
        }

        fun JUMP_TO(clazz: Class<out Step>): JumpTo {
            return JumpTo(clazz)
        }
    }
}
