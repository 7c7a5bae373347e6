/*
 * Provides a base for fragments that run payment flows. On attach, it takes the
 * MainActivityViewModel scoped to the activity and registers itself with FragmentDialogHandler,
 * which is then handed to the display module. startFlow either runs a pending recovery or starts
 * the given flow, and in both cases passes beforeTrx and afterTrx as callbacks. These keep the
 * screen on during the transaction and refresh the banners after it. onAttach must have run before
 * either callback, since both use the lateinit view model.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.BaseFlow
import cz.mivebex.tap.on.phone.app.flowengine.FlowStarter
import cz.mivebex.tap.on.phone.display.FragmentDialogHandler
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.display.screens.MainActivityViewModel
import cz.mivebex.tap.on.phone.payment.IRecoveryManager

import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

abstract class TransactionFragmentBase : Fragment(), IPaymentFlowExecution {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(TransactionFragmentBase::class.java)
    }

    /**
     * Assigned in onAttach from the activity's ViewModelProvider, so this fragment and its
     * activity share one instance; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var modelMainActivity: MainActivityViewModel

    private val displayModule: IDisplayModule by inject(IDisplayModule::class.java)
    private val databaseModule : IDatabaseModule by inject(IDatabaseModule::class.java)
    private val recoveryManager: IRecoveryManager by inject(IRecoveryManager::class.java)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LOGGER.info("Fragment $this is attached to the activity")

        // Share viewModel with the hosting activity
        modelMainActivity = ViewModelProvider(requireActivity()).get(
                MainActivityViewModel::class.java)

        FragmentDialogHandler.registerFragment(this)
        displayModule.acceptDialogHandler(FragmentDialogHandler)
    }

    override fun onDetach() {
        super.onDetach()
        LOGGER.info("Fragment $this is detached from its activity")
    }

    override fun startFlow(flow: BaseFlow) {
        // When a recovery is pending, the requested flow is not started at all; the recovery runs
        // instead, with the same before and after callbacks.
        if (recoveryManager.isPending()) {
            recoveryManager.runRecovery(
                    ::beforeTrx,
                    ::afterTrx
            )
        } else {
            FlowStarter.startFlow(
                    flow,
                    ::beforeTrx,
                    ::afterTrx
            )
        }
    }

    /**
     * This should be performed before any transaction.
     */
    open fun beforeTrx() {
        modelMainActivity.setKeepScreenOn(true)
    }

    /**
     * This should be performed after any transaction.
     */
    open fun afterTrx() {
        modelMainActivity.setKeepScreenOn(false)

        // May return null, in which case the log line reports null as the result.
        val trx = databaseModule.getLastTransaction()
        LOGGER.info("Flow finished with transaction state: ${trx?.result}")

        // Show banners about pending or stopped recovery
        modelMainActivity.setPendingBannerVisibility(recoveryManager.isPending())
        modelMainActivity.setStoppedBannerVisibility(recoveryManager.isStopped())
        // The payment-processor banner is hidden after every transaction, unlike the two recovery
        // banners, which follow the recovery manager's current state.
        modelMainActivity.setPaymentProcessorBannerVisibility(false)
    }
}
