/*
 * Shows the detail of one stored transaction: a status header with amount, remaining refundable
 * amount and a copyable transaction id, two collapsible receipt texts, and refund and share
 * actions. show() navigates here with the row id in the arguments. onViewCreated observes the
 * activity-scoped view model's item and asks the model to load that id. Each non-null emission
 * stores the transaction and reruns the header, receipt and action setup in that order. The two
 * collapse flags are shared between the receipt setup and the click listeners it installs.
 */
package cz.mivebex.tap.on.phone.display.screens.transactions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast.LENGTH_LONG
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.database.isRefundable
import cz.mivebex.tap.on.phone.databinding.FragmentTransactionsDetailBinding
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentReceiptDialog
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.utils.formatDateTime
import cz.mivebex.tap.on.phone.utils.getFormattedValue
import cz.mivebex.tap.on.phone.utils.isNightTheme
import cz.mivebex.tap.on.phone.utils.removeTruncate
import cz.mivebex.tap.on.phone.utils.truncateAndShade

/**
 * Line count a receipt is cut to while collapsed, both on first display and when collapsed again
 * by a tap.
 */
private const val TRUNCATED_TEXT_VIEW_MAX_LINES = 10

class TransactionsDetailFragment : Fragment() {

    private lateinit var model: TransactionsViewModel
    private lateinit var binding: FragmentTransactionsDetailBinding
    /**
     * Assigned only inside the item observer; the setup methods and every click listener read it,
     * so touching it before the first non-null emission throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: Transaction

    /**
     * True means the receipt text is truncated; setupReceiptViews resets both flags to true
     * whenever it refills the texts.
     */
    private var isCustomerReceiptCollapsed = true
    private var isMerchantReceiptCollapsed = true

    companion object {
        const val FRG_TRANSACTION_ID = "trxId"
        /**
         * The transaction must already have a database id; it travels under FRG_TRANSACTION_ID,
         * which onViewCreated reads back.
         */
        fun show(context: Fragment, transaction: Transaction) {
            val bundle = Bundle().apply {
                putLong(FRG_TRANSACTION_ID, transaction.id!!)
            }
            context.findNavController().navigate(R.id.nav_transaction_log_detail, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares the instance and its item LiveData with
        // any other fragment that takes TransactionsViewModel from the same activity provider.
        model = ViewModelProvider(requireActivity()).get(TransactionsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTransactionsDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears observers already registered for this view lifecycle owner, so one emission runs
        // the setup methods once.
        model.item.removeObservers(viewLifecycleOwner)
        model.item.observe(viewLifecycleOwner) {
            // A null value is ignored and the views keep their previous content.
            if (it != null) {
                item = it

                setupHeaderView()
                setupReceiptViews()
                setupActions()

            }
        }
        // A missing bundle or key yields -1. Only a positive id triggers a load; otherwise the
        // observer shows only what the shared model already holds.
        val transactionId = arguments?.getLong(FRG_TRANSACTION_ID, -1L) ?: -1L
        if (transactionId > 0) {
            model.getItemById(transactionId)
        }
    }

    private fun setupHeaderView() {
        binding.transactionDetailTimeStamp.text = formatDateTime(item.timestamp)
        // A reversed transaction overrides its result state, so a reversed successful payment
        // still shows the blue reversed badge.
        if (item.reversed) {
            binding.transactionDetailStatus.text = getString(R.string.transaction_detail_state_reversed)
            binding.transactionDetailStatus.icon = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_undo_primary_24)
            binding.transactionDetailStatus.setIconTintResource(R.color.blue_500)
            binding.transactionDetailStatus.setStrokeColorResource(R.color.blue_500)
            binding.transactionDetailStatus.setTextColor(requireContext().getColor(R.color.blue_500))

        } else {
            // Title, icon and colour all come from the result state's resource ids.
            binding.transactionDetailStatus.text = getString(item.result.titleResId)
            binding.transactionDetailStatus.icon = AppCompatResources.getDrawable(requireContext(), item.result.drawableResId)
            binding.transactionDetailStatus.setIconTintResource(item.result.colorResId)
            binding.transactionDetailStatus.setStrokeColorResource(item.result.colorResId)
            binding.transactionDetailStatus.setTextColor(requireContext().getColor(item.result.colorResId))
        }
        binding.transactionDetailType.text = context?.getString(item.type.typeResId)
        binding.transactionDetailAmount.text = item.amount.getFormattedValue()
        binding.transactionDetailAmountCurrency.text = item.currency.code
        // The bracketed remaining amount appears only when isRefundable() holds; the check below
        // relies on this visibility, so both follow the same condition.
        binding.transactionDetailAmountRefunded.visibility = if (item.isRefundable()) VISIBLE else GONE
        if (binding.transactionDetailAmountRefunded.visibility == VISIBLE) {
            binding.transactionDetailAmountRefunded.text = "(${item.refundAmountAvailable.getFormattedValue()})"
        }
        binding.transactionDetailTransactionIdValue.text = item.transactionId
        // Applies the silver filter only in night theme.
        if (binding.transactionDetailTransactionIdCopy.isNightTheme()) {
            binding.transactionDetailTransactionIdCopy.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorSilver),
                PorterDuff.Mode.SRC_ATOP)
        }
        binding.transactionDetailTransactionIdCopy.setOnClickListener {
            copyToClipboard(item.transactionId)
        }
    }

    /**
     * Resets to the no-receipt state first, so an emission without a receipt does not leave
     * containers from an earlier transaction visible.
     */
    private fun setupReceiptViews() {
        binding.transactionDetailCustomerReceiptContainer.visibility = GONE
        binding.transactionDetailMerchantReceiptContainer.visibility = GONE
        binding.noReceiptDisclaimer.visibility = VISIBLE
        // The customer receipt alone decides whether both containers are shown. A null merchant
        // receipt gives the merchant view null text.
        if (item.customerReceipt != null) {
            binding.transactionDetailCustomerReceiptContainer.visibility = VISIBLE
            binding.transactionDetailMerchantReceiptContainer.visibility = VISIBLE
            binding.noReceiptDisclaimer.visibility = GONE

            // Customer receipt
            binding.transactionDetailCustomerReceiptContainer.setOnClickListener {
                // Each tap alternates between full text and the 10-line shaded view.
                if (isCustomerReceiptCollapsed) {
                    binding.transactionDetailCustomerReceiptValue.removeTruncate()
                    isCustomerReceiptCollapsed = false
                } else {
                    binding.transactionDetailCustomerReceiptValue.truncateAndShade(TRUNCATED_TEXT_VIEW_MAX_LINES)
                    isCustomerReceiptCollapsed = true
                }
            }
            binding.transactionDetailCustomerReceiptValue.text = item.customerReceipt?.toString()
            // Starts collapsed, matching the flag set on the next line.
            binding.transactionDetailCustomerReceiptValue.truncateAndShade(TRUNCATED_TEXT_VIEW_MAX_LINES)
            isCustomerReceiptCollapsed = true

            // Merchant receipt
            binding.transactionDetailMerchantReceiptContainer.setOnClickListener {
                if (isMerchantReceiptCollapsed) {
                    binding.transactionDetailMerchantReceiptValue.removeTruncate()
                    isMerchantReceiptCollapsed = false
                } else {
                    binding.transactionDetailMerchantReceiptValue.truncateAndShade(TRUNCATED_TEXT_VIEW_MAX_LINES)
                    isMerchantReceiptCollapsed = true
                }
            }
            binding.transactionDetailMerchantReceiptValue.text = item.merchantReceipt?.toString()
            binding.transactionDetailMerchantReceiptValue.truncateAndShade(TRUNCATED_TEXT_VIEW_MAX_LINES)
            isMerchantReceiptCollapsed = true
        }
    }

    private fun setupActions() {
        // Refund needs all three conditions. For example, a successful SALE with
        // refundAmountAvailable 0 keeps the button hidden.
        binding.actionRefund.visibility =
            if (item.type == TransactionType.SALE && item.refundAmountAvailable > 0 && item.result == TransactionResultState.SUCCESS) VISIBLE else GONE
        if (binding.actionRefund.visibility == VISIBLE) {
            val bundle = Bundle().apply {
                // The id is read once here, so the listener navigates with the id of the item
                // present at setup time.
                putLong(FRG_TRANSACTION_ID, item.id!!)
            }
            binding.actionRefund.setOnClickListener {
                binding.actionRefund.findNavController().navigate(R.id.action_referenced_refund, bundle)
            }
        }
        binding.actionReceiptShare.setOnClickListener {
            // Opens the receipt dialog for whatever item is current when the button is tapped.
            PaymentReceiptDialog.attach(this, item)
        }
    }

    /**
     * A null id does nothing. Otherwise the id is copied as unlabeled plain text and a long toast
     * repeats it.
     */
    private fun copyToClipboard(transactionId: String?) {
        if (transactionId != null) {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(null, transactionId)
            clipboard!!.setPrimaryClip(clip)
            SingleToast.show(context, requireContext().getString(R.string.transaction_detail_clipboard_copy, transactionId), LENGTH_LONG)
        }
    }
}
