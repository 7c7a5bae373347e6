package cz.mivebex.tap.on.phone.app.flowengine

/**
 * Helper class for handling FlowCoordinator Stack
 */
class Frame(val steps: List<Step>, val name: String, var index: Int = 0) {

    /**
     * A step list that is empty counts as finished at once, with index 0.
     */
    fun isFinished(): Boolean = index == steps.size

}
