/*
 * Refund entry screen built on PaymentFragment. On creation it starts a SecurityManager
 * authentication, and on certain failures it offers a retry, or a cancel that leaves for the
 * transaction log. When the view is created it drops the reference number snippet from the pinpad
 * pager. It then loads the original transaction by the "trxId" argument and caps the amount at
 * that transaction's refundAmountAvailable, or leaves for the transaction log if the transaction
 * is not found. checkBeforeFlow lets the flow start only for a positive amount within that cap.
 * initiateFlow then wraps amount, currency, reference and original transaction into a RefundFlow,
 * and afterTrx returns to the transaction log.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.BaseFlow
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.display.components.AlertBottomSheetDialog
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.display.screens.MainNavigationManager
import cz.mivebex.tap.on.phone.display.screens.payment.pinpad.AmountValidation
import cz.mivebex.tap.on.phone.display.screens.payment.pinpad.PinPadReferenceNumberSnippet
import cz.mivebex.tap.on.phone.flows.RefundFlow
import cz.mivebex.tap.on.phone.security.authentication.SecurityManager

import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RefundFragment(): PaymentFragment() {

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(RefundFragment::class.java)
    }

    /**
     * Assigned only in onViewCreated when the lookup succeeds; checkBeforeFlow and initiateFlow
     * read it, so reaching them without a found transaction throws for an uninitialized lateinit
     * property.
     */
    private lateinit var originalTrx: Transaction
    private val database: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)
    private lateinit var securityManager: SecurityManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.securityManager = SecurityManager(this, object : SecurityManager.AuthListener {

            override fun onSuccess(result: SecurityManager.Result) {
                LOGGER.info("Fragment security check: success")
            }

            override fun onFailure(result: SecurityManager.Result) {
                LOGGER.info("Fragment security check: failed")

                // The dialog appears when biometrics are unavailable or the result type is ERROR;
                // any other failure is only logged.
                if(!securityManager.isBiometricAvailable() || result.type == SecurityManager.ResultType.ERROR){
                    //show dialog with option to retry
                    val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
                        setTitle(getString(R.string.nav_menu_refund))
                        setMessage(result.message)
                        setCancelable(false)
                        setPositiveButton(
                            getString(R.string.launcher_authentication_required_again)
                        )
                        { _, _ ->
                            securityManager.auth()
                        }
                        setNegativeButton(getString(R.string.text_cancel)) { _, _ ->
                            findNavController().run {
                                // Pops this screen off the back stack before opening the
                                // transaction log.
                                popBackStack()
                                navigate(R.id.nav_transaction_log)
                            }
                        }
                    }

                    val alertDialog: AlertDialog = dialog.create()
                    alertDialog.show()
                }

            }

        })

        LOGGER.info("Fragment security check started")
        securityManager.auth()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //remove reference number snippet, we don't need it here
        pinpad.getPager().let {
            if(it.has(PinPadReferenceNumberSnippet::class.java)) {
                it.remove(it.get(PinPadReferenceNumberSnippet::class.java))
            }
        }

        //get original transaction
        val trxId = arguments?.getLong("trxId", -1L) ?: -1L

        database.getById(trxId)?.let {
            originalTrx = it
            // The refundable amount of the original transaction becomes the maximum allowed value
            // for pinpad entry.
            model.validation = AmountValidation(maxValue = originalTrx.refundAmountAvailable)
            pinpad.getAmountSnippet().setRefundAmount(
                originalTrx.refundAmountAvailable.toString(),
                originalTrx.currency)
        } ?: run {
            //show message and quit refund
            AlertBottomSheetDialog { dialog ->
                dialog.setTitle(dialog.getString(R.string.transaction_detail_not_found))
                dialog.setMessage(dialog.getString(R.string.transaction_detail_refund_transaction_not_found))
            }.show(parentFragmentManager, "AlertBottomSheetDialog")

            // The refund is abandoned here, so originalTrx stays uninitialized.
            MainNavigationManager().navigate(R.id.nav_transaction_log)

        }


    }

    override fun checkBeforeFlow(): Boolean {
        if(amount > 0 && amount <= originalTrx.refundAmountAvailable){
            return true
        } else {

            // Example: with 500 refundable, an amount of 700 selects the maximum-refund message, 0
            // selects the empty-amount message, and a negative amount falls through to the general
            // error.
            val reason =
                if(amount == 0L){
                    R.string.payment_error_amount_empty
                } else if(amount > originalTrx.refundAmountAvailable){
                    R.string.payment_invalid_maximum_refund_amount
                } else {
                    R.string.payment_error_general
                }

            // Every rejected amount shows this toast and then returns false.
            SingleToast.show(requireContext(), reason, Toast.LENGTH_LONG)
        }

        return false
    }

    override fun initiateFlow(): BaseFlow {
        val c = TransactionContext(
            amount,
            currency,
            referenceNumber.value,
            originalTrx,
        )
        // The original transaction travels inside the context to the refund flow.
        return RefundFlow(c)
    }

    override fun afterTrx() {
        super.afterTrx()
        // Runs the superclass handling first, then always goes to the transaction log.
        MainNavigationManager().navigate(R.id.nav_transaction_log)
    }

}
