/*
 * A step that does work when run and returns an ActionResult.
 */
package cz.mivebex.tap.on.phone.app.flowengine

interface IAction : Step {

    fun process(): ActionResult

}
