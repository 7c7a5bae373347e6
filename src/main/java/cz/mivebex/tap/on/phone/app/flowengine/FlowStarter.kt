/*
 * Runs a flow on its own single-thread coroutine context and blocks nothing on the caller's side.
 * It first registers one listener that forwards the transaction hooks to the caller's callbacks on
 * the main dispatcher, then clears transaction parameters and closes the thread.
 */
package cz.mivebex.tap.on.phone.app.flowengine

import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import org.koin.java.KoinJavaComponent.inject

object FlowStarter {
    private val transactionLayer: ITransactionLayer by inject(ITransactionLayer::class.java)

    fun startFlow(flow: IFlow, beforeTrx: () -> Unit = {}, afterTrx: () -> Unit = {}) {
        // Drops listeners left from an earlier run so their callbacks don't fire for this flow.
        flowCoordinator.removeAllListeners()

        val transactionContext = newSingleThreadContext("TransactionThread")
        CoroutineScope(Dispatchers.IO).launch(transactionContext) {
            flowCoordinator.addListener(object : IFlowListener {

                override fun beforeTransaction() {
                    // Callbacks run on the main dispatcher, not the transaction thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        beforeTrx()
                    }
                }

                override fun afterTransaction() {
                    CoroutineScope(Dispatchers.Main).launch {
                        afterTrx()
                    }
                }

            })

            flowCoordinator.startFlow(flow)
            // Runs after startFlow returns; it is skipped if startFlow throws.
            transactionLayer.deleteAllParams()
        }.invokeOnCompletion { transactionContext.close() }
    }

    private val flowCoordinator: IFlowCoordinator by inject(IFlowCoordinator::class.java)

}
