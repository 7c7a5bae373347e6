/*
 * Result telling the coordinator to carry on with the next step in the current frame.
 */
package cz.mivebex.tap.on.phone.app.flowengine

class Continue : ActionResult()
