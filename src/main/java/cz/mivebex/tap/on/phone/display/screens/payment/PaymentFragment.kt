/*
 * Abstract payment screen for entering an amount and, when the USE_INVOICE_ID setting is on, a
 * reference number. onAttach gets the PaymentViewModel and onCreateView inflates the binding.
 * onViewCreated then wires a PinPadSnippet and LiveData observers that show or clear the pin pad's
 * shared error line. Submit checks network and location first, then either moves the pin-pad pager
 * forward or, on its last page, starts the flow. beforeTrx and afterTrx show and hide the loading
 * view around a transaction.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.bindAdminActionButton
import cz.mivebex.tap.on.phone.app.IPreferences
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentBinding
import cz.mivebex.tap.on.phone.display.FragmentDialogHandler
import cz.mivebex.tap.on.phone.display.screens.payment.pinpad.PinPadSnippet
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.IPreconditionsManager
import cz.mivebex.tap.on.phone.payment.ReferenceNumber

import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

abstract class PaymentFragment : TransactionFragmentBase() {

    private val preconditionsManager: IPreconditionsManager by KoinJavaComponent.inject(IPreconditionsManager::class.java)
    private val settings: IPreferences by KoinJavaComponent.inject(IPreferences::class.java)

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PaymentFragment::class.java)
    }

    protected lateinit var pinpad: PinPadSnippet
    protected lateinit var model: PaymentViewModel
    protected lateinit var binding: FragmentPaymentBinding


    override fun onAttach(context: Context) {
        super.onAttach(context)
        LOGGER.info("Fragment $this is attached to the activity")
        // The model is scoped to this fragment and created here, before any view exists, so bind
        // can use it later.
        model = ViewModelProvider(this).get(PaymentViewModel::class.java)

        // These lambdas read binding only when they are invoked, so they depend on onCreateView
        // having run before loading is shown or hidden.
        FragmentDialogHandler.registerLoading(
            { binding.loading.show() },
            { binding.loading.hide() })
    }

    override fun onDetach() {
        super.onDetach()
        LOGGER.info("Fragment $this is detached from its activity")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPaymentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindAdminActionButton(this, binding.root, model)

        bind()
    }

    private fun bind() {
        // getBoolean is compared with true, so a null setting counts as off. The same test below
        // decides whether the reference number is observed.
        pinpad = PinPadSnippet(this@PaymentFragment, binding.pinpad, model, settings.getBoolean(
            FlavorSpecificConstants.USE_INVOICE_ID
        ) == true)

        model.amount.observe(viewLifecycleOwner) { amount ->
            val amountSnippet = pinpad.getAmountSnippet()

            amountSnippet.setAmount(amount)

            // The amount and reference-number observers share one error line on the pin pad, so
            // whichever fires last decides what is shown.
            if (this@PaymentFragment.model.validation.isValid(amount)) {
                pinpad.hideError()
            } else {
                pinpad.showError(getString(R.string.payment_invalid_amount))
            }

        }

        if(settings.getBoolean(FlavorSpecificConstants.USE_INVOICE_ID) == true) {
            model.referenceNumber.observe(viewLifecycleOwner) { number ->

                if (number.isValid) {
                    pinpad.hideError()
                } else {
                    pinpad.showError(
                        when {
                            // The checks run in order and only the first one that fails is
                            // reported. A number that passes all three but is still not valid
                            // shows an empty message.
                            number.isEmpty -> getString(R.string.payment_empty_value)
                            !number.isValidLength() -> getString(R.string.payment_invalid_length)
                            !number.isValidPattern() -> getString(R.string.payment_invalid_character)
                            else -> ""
                        }
                    )
                }
            }
        }

        binding.submit.setOnClickListener {

            // Network is checked before location, so when both are missing only the no-network
            // dialog appears. The OK buttons just close their dialogs.
            if(!preconditionsManager.isConnection()){
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.network_no_network))
                    .setMessage(getString(R.string.network_no_network_advice))
                    .setPositiveButton(getString(R.string.text_ok)) { _, _ -> }
                    .show()
            }
            else if(!preconditionsManager.isLocation()){
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.location_disabled))
                    .setMessage(getString(R.string.location_disabled_advice))
                    .setPositiveButton(getString(R.string.text_ok)) { _, _ -> }
                    .show()
            }
            else if (checkBeforeFlow()) {
                // On any page but the last, Submit only moves the pager forward.
                if (pinpad.getPager().isLast()) {
                    startFlow(initiateFlow())
                } else {
                    pinpad.getPager().selectNext()
                }
            }
        }
    }


    override fun beforeTrx() {
        binding.loading.show()

        super.beforeTrx()
    }

    override fun afterTrx() {
        // The isAdded guard skips clearing the pin pad and hiding the loading view once the
        // fragment is no longer attached.
        if (isAdded) {
            pinpad.clear()
            binding.loading.hide()
        }
        super.afterTrx()
    }


    /**
     * Throws if the amount LiveData has no value yet, because of the non-null assertion.
     */
    val amount: Long
        get() = model.amount.value!!.toLong()

    val currency: Currency
        get() = FlavorSpecificConstants.APP_CURRENCY

    /**
     * Likewise throws when no reference number has been set.
     */
    val referenceNumber: ReferenceNumber
        get() = model.referenceNumber.value!!
}
