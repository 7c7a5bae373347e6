/*
 * Action result carrying the StopType, current flow or transaction.
 */
package cz.mivebex.tap.on.phone.app.flowengine

class Stop(val type: StopType) : ActionResult()
