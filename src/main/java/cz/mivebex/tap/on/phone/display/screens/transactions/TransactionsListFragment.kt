/*
 * Shows a list of transactions under a header with a count and a balance for the chosen period
 * filter, using a TransactionsViewModel shared through the host activity. The period bottom sheet,
 * the date-range picker, pull-to-refresh and each resume all call model.filter.submit(). Each
 * value of the observed model.items is handed to the adapter, followed by refresh(). When the
 * adapter reports onChanged, the empty-state text and the header labels are rebuilt from
 * model.filter and model.pager. The adapter and model are created once in onCreate, while the
 * binding, the picker and the data observer belong to each created view.
 */
package cz.mivebex.tap.on.phone.display.screens.transactions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.FragmentTransactionsListBinding
import cz.mivebex.tap.on.phone.display.components.ListBottomSheetDialog
import cz.mivebex.tap.on.phone.utils.getFormattedValue
import org.slf4j.LoggerFactory

class TransactionsListFragment : Fragment() {


    companion object {
        @JvmStatic
        private val LOGGER = LoggerFactory.getLogger(TransactionsListFragment::class.java)
    }


    private lateinit var binding: FragmentTransactionsListBinding

    private lateinit var adapter: TransactionsListAdapter
    private lateinit var model: TransactionsViewModel
    private lateinit var periodPicker: MaterialDatePicker<Pair<Long, Long>>
    private var dataObserver: RecyclerView.AdapterDataObserver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so every fragment of that activity asking the same provider gets
        // this one model and its filter.
        model = ViewModelProvider(requireActivity())[TransactionsViewModel::class.java]
        // Created here rather than in onCreateView, so the adapter outlives view recreation; this
        // is why its observer must be removed in onDestroyView.
        adapter = TransactionsListAdapter(this@TransactionsListFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentTransactionsListBinding.inflate(inflater, container, false)

        // The initial selection runs from the start of this month to today, both as UTC
        // milliseconds.
        periodPicker = MaterialDatePicker.Builder.dateRangePicker()
            .setTheme(R.style.Widget_App_DatePicker)
            .setSelection(
                Pair(
                    MaterialDatePicker.thisMonthInUtcMilliseconds(),
                    MaterialDatePicker.todayInUtcMilliseconds()
                )
            )
            .build()
            .apply {
                // The period type becomes EXACT_DATE only here, so backing out of the picker
                // keeps the previous filter.
                addOnPositiveButtonClickListener { period ->
                    model.filter.periodType = TransactionsListFilter.FilterPeriodType.EXACT_DATE
                    model.filter.setPeriodExact(period)
                    model.filter.submit()
                }
            }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Tied to viewLifecycleOwner so updates stop when the view is destroyed, even though the
        // fragment and adapter remain.
        model.items.observe(viewLifecycleOwner) {
            adapter.apply {
                items = it
                refresh()
            }
        }


        adapter.apply {

            if (adapter.hasStableIds()) setHasStableIds(true)

            registerAdapterDataObserver(object :
                RecyclerView.AdapterDataObserver() {

                override fun onChanged() {
                    super.onChanged()

                    refreshEmptyViews()
                    refreshHeaderViews()
                }
            }.also { dataObserver = it })
        }

        binding.list.apply {

            layoutManager = LinearLayoutManager(view.context)
            // Declares that the list's size does not depend on its content, so item changes do not
            // re-measure the RecyclerView.
            setHasFixedSize(true)

            adapter = this@TransactionsListFragment.adapter
        }

        binding.overviewBalanceCurrency.text = FlavorSpecificConstants.APP_CURRENCY.code


        binding.refresh.apply {

            // With the layout disabled, the swipe gesture does not start a refresh.
            isEnabled = false

            setColorSchemeColors(requireContext().getColor(R.color.colorPrimary))

            setOnRefreshListener {

                model.filter.submit()

                // Clears the spinner right after submitting, without waiting for the new items to
                // arrive.
                isRefreshing = false
            }
        }


        iniActions()
    }

    override fun onResume() {
        super.onResume()

        // Re-submits the current filter each time the fragment resumes, so the list is reloaded
        // after returning to this screen.
        model.filter.submit()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Without this, each recreated view would register another observer on the same adapter,
        // and one change would refresh the views several times.
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        dataObserver = null
    }


    private fun iniActions() {

        binding.actionFilterPeriod.setOnClickListener {
            ListBottomSheetDialog { dialog ->
                dialog.apply {

                    setTitle(getString(R.string.transactions_list_filter_period))

                    // The labels come from the same values() order used at the click below, so a
                    // clicked index maps back to its period type.
                    setItems(TransactionsListFilter.FilterPeriodType.values().map {
                        requireContext().getString(it.resId)
                    })

                    setOnItemClickListener { index ->

                        val type = TransactionsListFilter.FilterPeriodType.values()[index]

                        // For EXACT_DATE, setting the type and submitting wait for the picker's
                        // positive button.
                        when (type) {
                            TransactionsListFilter.FilterPeriodType.EXACT_DATE -> {
                                // The instance's toString() serves as the fragment tag.
                                periodPicker.show(
                                    parentFragmentManager,
                                    periodPicker.toString()
                                )
                            }
                            else -> {
                                model.filter.periodType = type
                                model.filter.submit()
                            }
                        }

                        true
                    }
                }

            }.show(parentFragmentManager, "ListBottomSheetDialog")
        }
        binding.actionExport.setOnClickListener {
            TransactionsListExportDialog()
                .show(parentFragmentManager, "TransactionsListExportDialog")

        }
    }


    private fun refreshEmptyViews() {

        if (adapter.items.isEmpty()) {

            // With a non-ALL filter the message says that nothing matches the filter, rather than
            // that there are no transactions at all.
            binding.empty.text =
                if (model.filter.periodType != TransactionsListFilter.FilterPeriodType.ALL)
                    getString(R.string.transactions_list_empty_filter)
                else getString(R.string.transactions_list_empty)

            binding.empty.visibility = View.VISIBLE

        } else {

            binding.empty.visibility = View.GONE

        }
    }

    private fun refreshHeaderViews() {

        when (model.filter.periodType) {

            TransactionsListFilter.FilterPeriodType.EXACT_DATE -> {

                val period = model.filter.getPeriod()

                binding.apply {

                    // Substitutes the literal "%s" with the range formatted as day.month.year,
                    // start and end joined by " - ".
                    overviewCountLabel.text = getString(R.string.transactions_list_transactions_exact_date)
                        .replace(
                            "%s", "${period.from.toString("dd.MM.yyyy")} - ${period.to.toString("dd.MM.yyyy")}"
                        )
                    overviewBalanceLabel.text = getString(R.string.transactions_list_transactions_exact_date_balance)

                }
            }

            else -> {

                binding.apply {

                    overviewCountLabel.text = getString(model.filter.periodType.resIdTransactionsLabel)
                    overviewBalanceLabel.text = getString(model.filter.periodType.resIdBalanceLabel)

                }
            }
        }

        binding.apply {

            // These values come from model.pager, not from adapter.items, so they can differ from
            // the number of loaded rows.
            overviewCountValue.text = model.pager.total.toString()
            overviewBalanceValue.text = model.pager.amount.getFormattedValue()
        }

    }

}
