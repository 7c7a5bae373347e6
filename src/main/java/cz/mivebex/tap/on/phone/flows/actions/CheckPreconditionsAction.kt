/*
 * Runs a fixed chain of readiness checks before a payment: network, location, processor installed,
 * processor ready, then receipt templates. The first failing check writes a localized
 * TransactionErrorParam into the transaction layer, shows a blocking error dialog and returns
 * STOP(TRANSACTION), so later checks are skipped. Receipt templates are the only check that tries
 * to recover, with one re-initialization. Dependencies come from Koin lazily.
 */
package cz.mivebex.tap.on.phone.flows.actions

import android.content.Context

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.app.flowengine.StopType
import cz.mivebex.tap.on.phone.app.location.ILocationManager
import cz.mivebex.tap.on.phone.display.DialogType
import cz.mivebex.tap.on.phone.display.IDisplayModule
import cz.mivebex.tap.on.phone.payment.IPreconditionsManager
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessorConnector
import cz.mivebex.tap.on.phone.payment.receipt.ReceiptTemplateManager
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionErrorParam

import org.koin.java.KoinJavaComponent

/**
 * Checks network, location, payment processor and receipt templates before a transaction starts.
 */
class CheckPreconditionsAction : BaseAction() {

    /**
     * Each dependency is a Kotlin Lazy from Koin, resolved on first use, so a missing binding
     * surfaces at the check that first touches it, not at construction.
     */
    private val context: Context by KoinJavaComponent.inject(Context::class.java)
    private val displayModule: IDisplayModule by KoinJavaComponent.inject(IDisplayModule::class.java)
    private val preconditionsManager: IPreconditionsManager by KoinJavaComponent.inject(IPreconditionsManager::class.java)
    private val locationManager: ILocationManager by KoinJavaComponent.inject(ILocationManager::class.java)
    private val processorConnector: IPaymentProcessorConnector by KoinJavaComponent.inject(IPaymentProcessorConnector::class.java)
    private val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)

    override fun process(): ActionResult {
        // Connectivity is checked first, so with no network no location or processor query is
        // made.
        if (!preconditionsManager.isConnection()) {
            transactionLayer.set(TransactionErrorParam(context.getString(R.string.network_no_network)))
            displayModule.blockingShow(DialogType.ERROR)
            return ActionResult.STOP(StopType.TRANSACTION)
        }

        // The three location sub-checks are independent ifs, so when several fail, set is called
        // once per failure in the order permission, enabled, fence; if none of them fails, the
        // dialog is shown without a param set in this block.
        if (!preconditionsManager.isLocation()) {
            if (!locationManager.isPermission()) {
                transactionLayer.set(TransactionErrorParam(context.getString(R.string.location_permission_denied)))
                LOGGER.info("Location permission is not granted")
            }
            if (!locationManager.isEnabled()) {
                transactionLayer.set(TransactionErrorParam(context.getString(R.string.location_disabled)))
                LOGGER.info("Location is not available")
            }
            if (!locationManager.isInsideFence()) {
                transactionLayer.set(TransactionErrorParam(context.getString(R.string.location_outside_allowed_area)))
                LOGGER.info("Location is outside allowed borders")
            }
            displayModule.blockingShow(DialogType.ERROR)
            return ActionResult.STOP(StopType.TRANSACTION)
        }

        if (!preconditionsManager.isPaymentProcessorInstalled()) {
            transactionLayer.set(TransactionErrorParam(context.getString(R.string.payment_processor_connector_service_not_installed)))
            LOGGER.info("Payment processor is not installed")
            displayModule.blockingShow(DialogType.ERROR)
            return ActionResult.STOP(StopType.TRANSACTION)
        }

        if (!preconditionsManager.isPaymentProcessorReady()) {
            // The message argument comes from a separate processorConnector.isReady() call, not
            // from the result preconditionsManager just returned.
            transactionLayer.set(TransactionErrorParam(context.getString(R.string.payment_processor_connector_service_not_ready, processorConnector.isReady().error)))
            LOGGER.info("Payment processor is not ready to process transactions")
            displayModule.blockingShow(DialogType.ERROR)
            return ActionResult.STOP(StopType.TRANSACTION)
        }

        // Template names are listed before the retry for the log; after initialize, the same
        // lookup reports only those still not initialized.
        if (!ReceiptTemplateManager.isInitialized()) {
            LOGGER.info("Some receipt templates (${ReceiptTemplateManager.getNonInitializedTemplates().joinToString(", ") { it.name }}) are not initialized. Attempting to initialize them again...")
            // One retry only; a second failure stops the transaction instead of looping.
            ReceiptTemplateManager.initialize(context)
            if (!ReceiptTemplateManager.isInitialized()) {
                transactionLayer.set(TransactionErrorParam(context.getString(R.string.receipt_template_manager_initialization_error, ReceiptTemplateManager.getNonInitializedTemplates().joinToString(", ") { it.name })))
                LOGGER.info("Receipt templater manager is unable to initialize some templates (${ReceiptTemplateManager.getNonInitializedTemplates().joinToString(", ") { it.name }})")
                displayModule.blockingShow(DialogType.ERROR)
                return ActionResult.STOP(StopType.TRANSACTION)
            }
        }

        // Reached only when every check passed, including a successful template retry.
        return ActionResult.CONTINUE
    }

}
