/*
 * Shows one pending transaction in a bottom sheet, lets the operator dial the support number, and
 * then records the outcome that support gave. attach builds the sheet, sets the transaction and
 * the result subject, and adds it to the parent's fragment manager. The fields must be set before
 * onCreate runs; otherwise the sheet closes itself and builds no listeners. The call button opens
 * the dialer, reveals the resolution panel and hides back. Back emits at once. The three
 * resolution buttons each emit only after a yes/no confirmation. Every emitting path then
 * dismisses the sheet.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentPendingSupportBinding
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_BACK
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_RESULT_SUPPORT_UNAVAILABLE
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_RESULT_TRX_APPROVED
import cz.mivebex.tap.on.phone.display.SELECTION_SUPPORT_RESULT_TRX_DECLINED
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.display.screens.transactions.TransactionsListAdapter
import cz.mivebex.tap.on.phone.display.setExpandedFixed

import io.reactivex.rxjava3.subjects.SingleSubject

import org.slf4j.LoggerFactory

class PaymentPendingSupportDialog : BottomSheetDialogFragment() {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(PaymentPendingSupportDialog::class.java)

        /**
         * isCancelable is false, so neither an outside touch nor the back key closes the sheet;
         * the subject gets its value from the buttons. Committing with state loss allowed keeps
         * the add from throwing if the parent's state has already been saved.
         */
        fun attach(parent: Fragment, transaction: Transaction, subject: SingleSubject<Int>): PaymentPendingSupportDialog {
            return PaymentPendingSupportDialog()
                .apply {
                    isCancelable = false
                    this.transaction = transaction
                    this.subject = subject
                }
                .also { dialog ->
                    parent
                        .parentFragmentManager
                        .beginTransaction()
                        .add(dialog, "PaymentPendingSupportDialog")
                        .addToBackStack(null)
                        .commitAllowingStateLoss()
                }
        }
    }

    /**
     * Only attach assigns this, so whether it is initialized tells onCreate and onViewCreated if
     * the instance was built through attach.
     */
    private lateinit var transaction: Transaction

    // Emits the chosen resolution: -1 back, 0 approved, 1 declined, 2 unavailable
    private lateinit var subject: SingleSubject<Int>

    private lateinit var binding: FragmentPaymentPendingSupportBinding

    /**
     * Created in onAttach, which the Fragment lifecycle runs before onCreateView, so it already
     * exists when onViewCreated assigns it to the list. It is built non-clickable because the row
     * is shown for reference only.
     */
    private lateinit var adapter: TransactionsListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated instance has no transaction or subject because only attach sets them. It
        // closes itself, and onViewCreated does not read them.
        if (!::transaction.isInitialized) {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        (dialog as? BottomSheetDialog)?.apply {
            setExpandedFixed(0.62f)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        adapter = TransactionsListAdapter(this, clickable = false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPaymentPendingSupportBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // dismiss in onCreate does not stop the view from being created, so this returns early
        // instead of reading the uninitialized lateinit fields, which would throw.
        if (!::transaction.isInitialized) {
            return
        }

        binding.list.apply {
            layoutManager = LinearLayoutManager(view.context)
            // The list only ever holds the single transaction below, so its size never changes.
            setHasFixedSize(true)
        }
        binding.list.adapter = adapter

        // The item list is replaced with a one-element list, and the adapter is told to redraw all
        // of its rows.
        adapter.items = listOf(transaction)
        adapter.notifyDataSetChanged()

        binding.call.apply {
            text = FlavorSpecificConstants.CONTACT_PHONE

            setOnClickListener {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                val callIntent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${FlavorSpecificConstants.CONTACT_PHONE}")
                }
                startActivity(callIntent)

                // Once support has been called, back is removed, so the operator has to record one
                // of the resolutions. The panel stays visible when they return from the dialer.
                binding.back.visibility = View.GONE

                binding.resolution.root.visibility = View.VISIBLE
            }
        }
        binding.back.setOnClickListener {
            // Back emits without a confirmation step, unlike the resolutions below.
            subject.onSuccess(SELECTION_SUPPORT_BACK)
            dismiss()
        }

        binding.resolution.actionApproved.setOnClickListener {
            // Tapping No only closes the confirmation, so the sheet stays open and another
            // resolution can still be chosen.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.transaction_pending_support_resolution_approved_confirm_title))
                .setMessage(getString(R.string.transaction_pending_support_resolution_approved_confirm_message))
                .setPositiveButton(getString(R.string.text_yes)) { _, _ ->
                    subject.onSuccess(SELECTION_SUPPORT_RESULT_TRX_APPROVED)
                    // SingleSubject keeps only the first onSuccess, so any later emission from
                    // another button is ignored.
                    dismiss()
                }
                .setNegativeButton(getString(R.string.text_no)) { _, _ ->
                }
                .create()
                .show()
        }
        binding.resolution.actionDeclined.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.transaction_pending_support_resolution_declined_confirm_title))
                .setMessage(getString(R.string.transaction_pending_support_resolution_declined_confirm_message))
                .setPositiveButton(getString(R.string.text_yes)) { _, _ ->
                    subject.onSuccess(SELECTION_SUPPORT_RESULT_TRX_DECLINED)
                    dismiss()
                }
                .setNegativeButton(getString(R.string.text_no)) { _, _ ->
                }
                .create()
                .show()
        }
        binding.resolution.actionUnavailable.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.transaction_pending_support_resolution_unavailable_confirm_title))
                .setMessage(getString(R.string.transaction_pending_support_resolution_unavailable_confirm_message))
                .setPositiveButton(getString(R.string.text_yes)) { _, _ ->
                    subject.onSuccess(SELECTION_SUPPORT_RESULT_SUPPORT_UNAVAILABLE)
                    // The toast is shown before dismiss, while the fragment is still attached and
                    // requireContext can succeed.
                    SingleToast.show(requireContext(), getString(R.string.transaction_pending_resolution_confirmation_unavailable), Toast.LENGTH_LONG)
                    dismiss()
                }
                .setNegativeButton(getString(R.string.text_no)) { _, _ ->
                }
                .create()
                .show()
        }
    }
}
