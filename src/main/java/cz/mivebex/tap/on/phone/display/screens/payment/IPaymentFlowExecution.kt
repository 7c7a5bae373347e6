/*
 * Declares three payment-flow steps: a Boolean pre-check, creating a BaseFlow, and starting a
 * given flow.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import cz.mivebex.tap.on.phone.app.flowengine.BaseFlow

interface IPaymentFlowExecution {
    fun checkBeforeFlow(): Boolean

    fun initiateFlow(): BaseFlow

    fun startFlow(flow: BaseFlow)
}
