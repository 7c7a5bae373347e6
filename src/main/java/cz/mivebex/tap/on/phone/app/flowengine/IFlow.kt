/*
 * A step made of an ordered list of child steps.
 */
package cz.mivebex.tap.on.phone.app.flowengine

interface IFlow : Step {

    val steps: List<Step>

}
