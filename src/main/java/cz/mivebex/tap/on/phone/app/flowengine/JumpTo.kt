/*
 * Action result carrying the step class to jump to.
 */
package cz.mivebex.tap.on.phone.app.flowengine

class JumpTo(val clazz: Class<out Step>) : ActionResult() {

}
