package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.payment.receipt.Enums
import cz.mivebex.tap.on.phone.payment.receipt.ReceiptTemplateManager
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import org.koin.java.KoinJavaComponent

/**
 * GenerateReceiptAction is transaction flow action that generates and stores merchant and customer receipts
 * of the current transaction when receipt data are available.
 *
 * @param isProcessed condition when the action will run; true at default. The action will run when
 *                    the result is true.
 */
class GenerateReceiptAction(override val isProcessed: () -> Boolean = { true }) : BaseAction() {

    private val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)
    private val databaseModule: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)

    override fun process(): ActionResult {
        val transaction = transactionLayer.requireValue(TransactionCurrentParam::class.java)
        val result = transactionLayer.requireValue(TransactionResultParam::class.java)
        // Without receipt data the transaction is left unchanged. No receipts are created, nothing
        // is written to the database, and the flow still continues.
        if (result.receiptData == null) {
            LOGGER.info("Receipt data are null.")
            return ActionResult.CONTINUE
        }

        // Both receipts are built from templates chosen only by receipt type. Here receiptData is
        // only checked for null and is not passed in.
        transaction.merchantReceipt = ReceiptTemplateManager.create(Enums.ReceiptType.MERCHANT)
        transaction.customerReceipt = ReceiptTemplateManager.create(Enums.ReceiptType.CUSTOMER)

        // The database copy is updated first. Then the layer's current transaction is replaced so
        // that later actions see the receipts.
        databaseModule.updateTransaction(transaction)
        transactionLayer.set(TransactionCurrentParam(transaction))

        return ActionResult.CONTINUE
    }
}
