/*
 * Runs a flow tree depth-first using a stack of frames. Each frame holds one flow's steps and a
 * cursor. startFlow loops until the stack is empty. Finished frames pop and skipped steps advance.
 * Actions run, and their result can end the flow or the transaction, or jump elsewhere. Nested
 * flows push a new frame. Listeners are notified around the run, each flow and each action.
 */
package cz.mivebex.tap.on.phone.app.flowengine

import java.util.Stack
import org.slf4j.LoggerFactory

class FlowCoordinator : IFlowCoordinator {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(FlowCoordinator::class.java)
    }

    /**
     * Set by startFlow; jumpTo rebuilds its frames from this root.
     */
    private lateinit var initialFlow: IFlow

    // listeners
    private val flowListeners = ArrayList<IFlowListener>()

    private var stack = Stack<Frame>()

    private fun currentFrame(): Frame = stack.peek()

    override fun addListener(flowListener: IFlowListener) {
        flowListeners.add(flowListener)
    }

    override fun removeAllListeners() {
        flowListeners.clear()
    }

    override fun startFlow(flow: IFlow) {

        callListeners { beforeTransaction() }
        log(">>> ${flow.javaClass.simpleName}")

        initialFlow = flow
        // Discards frames left over from an earlier run.
        stack.clear()

        stack.push(Frame(flow.steps, flow.javaClass.simpleName))

        callListeners { beforeFlow(flow.javaClass.simpleName) }

        while (!stack.isEmpty()) {

            val frame: Frame = currentFrame()

            if (frame.isFinished()) {
                callListeners { afterFlow(frame.name) }
                stack.pop()
                log("<<< ${frame.name}")
                continue
            }

            val step = frame.steps[frame.index]

            // A null isProcessed counts as run. Only an explicit false skips the step, and a skip
            // calls no listeners.
            if (step.isProcessed?.invoke() == false) {
                if (step is IAction)
                    log("skip (${step.javaClass.simpleName})")
                else if (step is IFlow)
                    log("skip (${step.javaClass.simpleName})")
                frame.index++
                continue
            }

            when (step) {
                is IAction -> next(step)
                is IFlow -> next(step)
                else -> {
                    throw IllegalStateException("Unknown step type: ${step::class.java}")
                }
            }
        }

        // This is still reached after a TRANSACTION stop, but not if an exception escapes the
        // loop.
        callListeners { afterTransaction() }
    }

    private fun next(step: IAction) {
        log(">>> ${step.javaClass.simpleName}")

        // The cursor moves past the action before it runs, so after Continue the loop resumes at
        // the following step.
        currentFrame().index++

        callListeners { beforeAction(step.javaClass.simpleName) }

        val result = step.process()

        callListeners { afterAction(step.javaClass.simpleName) }

        log("<<< ${step.javaClass.simpleName}")

        when (result) {
            is Continue -> {}
            is Stop -> handleStop(result.type)
            is JumpTo -> jumpTo(result.clazz)
        }
    }

    private fun handleStop(type: StopType) {
        // Any other StopType is ignored, and the run continues with the next step.
        when (type) {
            StopType.TRANSACTION -> endTransaction()
            StopType.CURRENT_FLOW -> endFlow()
            else -> {}
        }
    }

    private fun endTransaction() {
        log("Ending transaction flow")
        stack.clear()
    }

    private fun endFlow() {
        log("Ending current flow")
        // This drops the frame without the afterFlow call that a natural finish gets.
        stack.pop()
    }

    private fun jumpTo(clazz: Class<out Step>) {
        val newStack = findClassInStack(clazz)
        if (newStack.isEmpty())
            throw IllegalStateException("Cannot jump to $clazz. Class not found in ${initialFlow.javaClass.simpleName}")
        // The rebuilt frames start at the target step, so the loop runs it next. Abandoned frames
        // get no afterFlow call, and rebuilt ones get no beforeFlow call.
        stack = newStack
    }

    // Rebuilds the frame stack from the initial flow up to the step of the given class;
    // returns an empty stack when the class is not reachable.
    private fun findClassInStack(clazz: Class<out Step>): Stack<Frame> {

        log("JumpTo: ${clazz.simpleName}")

        val stack = Stack<Frame>()

        stack.push(Frame(initialFlow.steps, initialFlow.javaClass.simpleName))

        // Jumping to the root flow's own class restarts it from its first step.
        if (initialFlow::class.java == clazz) {
            return stack
        }

        while (stack.isNotEmpty()) {

            val frame = stack.peek()

            if (frame.isFinished()) {
                stack.pop()
                continue
            }

            val step = frame.steps[frame.index]

            // The first match in depth-first order wins. Example: root [A, F, B] with F = [C, D],
            // jumping to D, returns root at index 2 and F at index 1. D then runs, F pops, and B
            // follows.
            if (step::class.java == clazz) {
                return stack
            }

            // The cursor advances before a nested flow is pushed, matching next(IFlow), so parents
            // resume after the flow.
            frame.index++

            when (step) {
                is IAction -> { }
                is IFlow -> stack.push(Frame(step.steps, step.javaClass.simpleName))
                else -> { }
            }
        }
        return Stack()
    }

    private fun next(step : IFlow) {
        log(">>> ${step.javaClass.simpleName}")

        // This advances the parent first, so when the pushed frame finishes, the parent continues
        // after this flow.
        currentFrame().index++

        callListeners { beforeFlow(step.javaClass.simpleName) }

        stack.push(Frame(step.steps, step.javaClass.simpleName))
    }

    /**
     * Indents two spaces per stack frame. The default size is read at call time.
     */
    private fun log(message: String, size: Int = stack.size) {
        LOGGER.info("  ".repeat(size) + message)
    }

    /**
     * Listeners are called in order of registration. One failing listener is logged, and the rest
     * still run.
     */
    private fun callListeners(method: (IFlowListener).() -> Unit) {
        for (listener in flowListeners) {
            try {
                listener.method()
            } catch (e: Exception) {
                LOGGER.warn("Exception during listener ${listener.javaClass} call. $e")
            }
        }
    }
}
