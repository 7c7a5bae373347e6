/*
 * Shows the most recent reversible transaction and lets the user reverse it. When the view is
 * created, the fragment asks ReversalViewModel to load that transaction in the background, and an
 * observer on its LiveData switches between a one-row list and an empty placeholder. Pressing
 * submit checks the network, then location, then that a reversible transaction still exists, and
 * only then builds a ReversalFlow and starts it through the base class. The beforeTrx and afterTrx
 * hooks show and hide the loading indicator and pick the next screen from the stored result.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.BaseFlow
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentReversalBinding
import cz.mivebex.tap.on.phone.display.FragmentDialogHandler
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.display.screens.MainNavigationManager
import cz.mivebex.tap.on.phone.display.screens.transactions.TransactionsListAdapter
import cz.mivebex.tap.on.phone.flows.ReversalFlow
import cz.mivebex.tap.on.phone.payment.IPreconditionsManager
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class ReversalFragment : TransactionFragmentBase() {

    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)
    private val preconditionsManager: IPreconditionsManager by inject(IPreconditionsManager::class.java)
    private lateinit var binding: FragmentPaymentReversalBinding
    private lateinit var model: ReversalViewModel
    private lateinit var adapter: TransactionsListAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // ViewModelProvider(this) scopes the model to this fragment, so it lives as long as the
        // fragment and survives configuration changes.
        model = ViewModelProvider(this)[ReversalViewModel::class.java]
        adapter = TransactionsListAdapter(this)

        // The lambdas read binding only when they are invoked, and binding is assigned in
        // onCreateView, so the handler must not call them before the view exists or the lateinit
        // access throws.
        FragmentDialogHandler.registerLoading({ binding.loading.show() }, { binding.loading.hide() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPaymentReversalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view lifecycle. A null value means there is no reversible transaction,
        // which shows the empty view; otherwise the list holds exactly that one transaction.
        model.item.observe(viewLifecycleOwner) {
            if (it != null) {
                adapter.items = listOf(it)
                binding.empty.visibility = View.GONE
                binding.contentContainer.visibility = View.VISIBLE
            } else {
                adapter.items = emptyList()
                binding.empty.visibility = View.VISIBLE
                binding.contentContainer.visibility = View.GONE
            }
            adapter.refresh()
        }

        binding.list.apply {
            layoutManager = LinearLayoutManager(view.context)
            setHasFixedSize(true)
            adapter = this@ReversalFragment.adapter
        }

        binding.submit.setOnClickListener {
            // Branches are tried in order, so with both network and location off only the network
            // dialog appears. A false from checkBeforeFlow does nothing more here because it has
            // already shown its own toast.
            when {
                !preconditionsManager.isConnection() -> {
                    MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.network_no_network))
                            .setMessage(getString(R.string.network_no_network_advice))
                            .setPositiveButton(getString(R.string.text_ok)) { _, _ -> }
                            .show()
                }
                !preconditionsManager.isLocation() -> {
                    MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.location_disabled))
                            .setMessage(getString(R.string.location_disabled_advice))
                            .setPositiveButton(getString(R.string.text_ok)) { _, _ -> }
                            .show()
                }
                checkBeforeFlow() -> {
                    startFlow(initiateFlow())
                }
            }
        }

        // Starts the asynchronous load, and the observer registered above receives the result.
        model.getLastReversibleItem()
    }

    override fun checkBeforeFlow(): Boolean {
        // Queries the database directly instead of the model's item, so the check reflects the
        // state at the moment of the tap.
        if (database.getLastReversible() == null) {
            SingleToast.show(context, R.string.reversal_confirmation_dialog_no_transaction_found, Toast.LENGTH_SHORT)
            return false
        }

        return true
    }

    override fun initiateFlow(): BaseFlow {
        // The !! relies on checkBeforeFlow having just returned true in the submit handler. The
        // query runs again here, so a change between the two calls would throw.
        val trx = database.getLastReversible()!!
        // Reuses the original transaction's amount and currency, passes null as the third argument
        // and the transaction itself as the fourth.
        val context = TransactionContext(trx.amount, trx.currency, null, trx)
        return ReversalFlow(context)
    }

    override fun beforeTrx() {
        super.beforeTrx()
        binding.loading.show()
    }

    override fun afterTrx() {
        // The fragment may already be detached when the transaction ends, and in that case the
        // binding is not touched.
        if (isAdded) binding.loading.hide()
        super.afterTrx()
        // Stay on the reversal screen when the reversal was stopped, otherwise go back to sale
        if (database.getLastTransaction()?.result == TransactionResultState.STOPPED_REVERSAL)
            MainNavigationManager().navigate(R.id.nav_reversal)
        else
            MainNavigationManager().navigate(R.id.nav_sale)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ReversalFragment::class.java)
    }
}
