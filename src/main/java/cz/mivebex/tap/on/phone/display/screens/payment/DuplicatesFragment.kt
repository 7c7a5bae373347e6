/*
 * Lists the transactions that DuplicatesViewModel loads with result state STOPPED, and lets the
 * user delete them one at a time. It also offers a button that dials the contact number and two
 * buttons that go back to the sale screen. The view model and adapter are created in onAttach,
 * before onViewCreated connects the LiveData, the RecyclerView and the buttons to them. Each
 * delete goes through the view model and then starts a fresh load.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentDuplicatesBinding
import cz.mivebex.tap.on.phone.display.screens.MainActivityViewModel
import cz.mivebex.tap.on.phone.display.screens.MainNavigationManager
import cz.mivebex.tap.on.phone.display.screens.transactions.TransactionsListAdapter
import cz.mivebex.tap.on.phone.payment.IRecoveryManager
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class DuplicatesFragment : Fragment() {

    private val recoveryManager: IRecoveryManager by inject(IRecoveryManager::class.java)

    /**
     * Scoped to this fragment, so it survives view recreation and is cleared only when the
     * fragment itself is destroyed.
     */
    private lateinit var model: DuplicatesViewModel
    private lateinit var modelMainActivity: MainActivityViewModel
    private lateinit var adapter: TransactionsListAdapter

    private lateinit var binding: FragmentPaymentDuplicatesBinding

    /**
     * Kept so onDestroyView can unregister it, because the adapter outlives the view and a
     * leftover observer would keep writing to a stale binding.
     */
    private var emptyObserver: RecyclerView.AdapterDataObserver? = null

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DuplicatesFragment::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        model = ViewModelProvider(this).get(DuplicatesViewModel::class.java)
        modelMainActivity = ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)

        adapter = DuplicatesTransactionsListAdapter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPaymentDuplicatesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view lifecycle, so updates stop when the view is destroyed and each new
        // view registers again; an empty list hides the content container.
        model.items.observe(viewLifecycleOwner) {
            // Update list with the loaded transactions
            adapter.items = it

            // Content visibility
            binding.contentContainer.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE

            // Repaint all
            adapter.refresh()
        }

        // Initialize RecyclerView
        binding.list.layoutManager = LinearLayoutManager(view.context)
        binding.list.setHasFixedSize(true)

        binding.list.adapter = adapter

        if (adapter.hasStableIds()) {
            adapter.setHasStableIds(true)
        }

        // Empty hint visibility
        adapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                // Only whole-list change notifications toggle the empty hint, because item-range
                // notifications do not reach this override.
                override fun onChanged() {
                    super.onChanged()

                    binding.empty.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
                }
            }.also { emptyObserver = it }
        )

        binding.call.text = FlavorSpecificConstants.CONTACT_PHONE
        binding.call.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:${FlavorSpecificConstants.CONTACT_PHONE}")
            }
            startActivity(intent)
        }

        binding.back.setOnClickListener {
            MainNavigationManager().navigate(R.id.nav_sale)
        }

        binding.close.setOnClickListener {
            MainNavigationManager().navigate(R.id.nav_sale)
        }

        // Start loading the stopped transactions
        model.getDuplicates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        emptyObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        emptyObserver = null
    }

    inner class DuplicatesTransactionsListAdapter(parent: Fragment) : TransactionsListAdapter(parent, false, true) {
        /**
         * The delete goes through the view model before the reload is launched, and the new list
         * then replaces the adapter items through the LiveData observer.
         */
        override fun onRemoveClicked(item: Transaction) {
            model.remove(item)

            model.getDuplicates()
        }
    }
}
