/*
 * Shows transactions as list rows and pages more in as the user scrolls. The caller assigns items
 * and then calls refresh(). Binding the last row asks the activity-scoped TransactionsViewModel
 * for the next page. A row click opens the detail screen when clickable is set. When removable is
 * set, the remove button asks for confirmation and then calls onRemoveClicked, which subclasses
 * override.
 */
package cz.mivebex.tap.on.phone.display.screens.transactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.database.isRefundable
import cz.mivebex.tap.on.phone.databinding.ComponentTransactionsItemBinding
import cz.mivebex.tap.on.phone.utils.formatDateTime
import cz.mivebex.tap.on.phone.utils.getFormattedValue
import org.slf4j.LoggerFactory

open class TransactionsListAdapter(
	private val parentFragment: Fragment,
	private val clickable: Boolean = true,
	private val removable: Boolean = false
) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Scoped to the activity, so this is the same TransactionsViewModel instance the screen uses,
	 * and its pager state is shared with it.
	 */
	private var model = parentFragment.requireActivity().run {
		ViewModelProvider(this).get(TransactionsViewModel::class.java)
	}

	/**
	 * Assigning a new list does not notify the RecyclerView, so callers must follow it with
	 * refresh().
	 */
	var items: List<Transaction> = emptyList()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val binding = ComponentTransactionsItemBinding.inflate(
			LayoutInflater.from(parent.context), parent, false
		)

		binding.root.apply {
			// Clearing both flags keeps non-clickable rows from reacting to touch at all.
			isClickable = clickable
			isEnabled = clickable
		}

		return TrxItemViewHolder(binding)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as TrxItemViewHolder).bind(getItem(position))
		// Example: with 20 items loaded and a pager total of 50, binding position 19 passes both
		// size checks and fetches only if isMore() also holds; with a total of 20 paging stops.
		LOGGER.info("$position == ${items.size - 1} && ${model.pager.total} > ${items.size} && ${model.pager.isMore()}")
		// Load the next page once the last item is bound
		if (position == items.size - 1 && model.pager.total > items.size && model.pager.isMore()) {
			LOGGER.info("Fetching more items")
			model.getItemsInPeriodMore()
		}
	}

	private fun getItem(position: Int): Transaction = items[position]

	override fun getItemCount(): Int = items.size

	/**
	 * Throws if a transaction has a null id.
	 */
	override fun getItemId(position: Int): Long = items[position].id!!

	fun refresh() {
		// Rebinds every visible row because no per-item change information is available.
		notifyDataSetChanged()
	}

	/**
	 * Open so subclasses can change the click action; when clickable is false this does nothing.
	 */
	open fun onItemClicked(item: Transaction) {
		if (clickable) {
			TransactionsDetailFragment.show(parentFragment, item)
		}
	}

	/**
	 * Empty hook, reached only after the user confirms removal in the dialog.
	 */
	open fun onRemoveClicked(item: Transaction) {
	}

	inner class TrxItemViewHolder(private val binding: ComponentTransactionsItemBinding) :
		RecyclerView.ViewHolder(binding.root) {

		fun bind(item: Transaction) {
			with(binding) {
				// Falls back to a generic card icon when the card type is null.
				cardType.setImageResource(item.cardType?.drawableResId ?: R.drawable.ic_credit_card_black_24dp)
				timeStamp.text = formatDateTime(item.timestamp)
				amount.text = item.amount.getFormattedValue()
				refundedAmount.visibility = if (item.isRefundable()) View.VISIBLE else View.GONE
				// The refund text is only filled in when isRefundable() made the view visible.
				if (refundedAmount.visibility == View.VISIBLE) {
					refundedAmount.text = "(${item.refundAmountAvailable.getFormattedValue()})"
				}
				type.text = itemView.context.getString(item.type.typeResId)
				// A reversed transaction shows the undo icon instead of its result icon.
				imgResult.setImageResource(if (item.reversed) R.drawable.ic_undo_primary_24 else item.result.drawableResId)
				buttonRemove.visibility = if (removable) View.VISIBLE else View.GONE
				buttonRemove.setOnClickListener {
					MaterialAlertDialogBuilder(itemView.context)
						.setTitle(itemView.context.getString(R.string.transaction_pending_duplicates_remove_confirmation_title))
						.setMessage(itemView.context.getString(R.string.transaction_pending_duplicates_remove_confirmation_message))
						.setPositiveButton(itemView.context.getString(R.string.text_yes)) { _, _ -> onRemoveClicked(item) }
						.setNegativeButton(itemView.context.getString(R.string.text_no)) { _, _ -> }
						.create()
						.show()
				}
				// In removable mode the remove button takes the place of the result icon.
				imgResult.visibility = if (removable) View.GONE else View.VISIBLE
				root.setOnClickListener { onItemClicked(item) }
			}
		}
	}

	companion object {
		private val LOGGER = LoggerFactory.getLogger(TransactionsListAdapter::class.java)
	}

}
