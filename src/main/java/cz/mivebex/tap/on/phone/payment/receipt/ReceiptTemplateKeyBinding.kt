/*
 * Answers template key lookups for a receipt with values from the current transaction, its result
 * and its receipt data, all read from the injected transaction layer. find maps each known key to
 * a formatted string and uses "N/A", an empty string or zeros when a value is absent. hasNext and
 * next drive iteration over the merchant address rows through one shared index. A lookup of
 * "merchantAddress.row" reads the row at that index, so it must come after hasNext has returned
 * true and before next advances it.
 */
package cz.mivebex.tap.on.phone.payment.receipt

import cz.mivebex.print.out.template.processor.ITemplateKeyValueBinding
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.payment.transaction.ITransactionLayer
import cz.mivebex.tap.on.phone.payment.transaction.MaskedPanParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionCurrentParam
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultParam
import cz.mivebex.tap.on.phone.utils.getFormattedValue

import org.koin.java.KoinJavaComponent

class ReceiptTemplateKeyBinding(
        private val type: Enums.ReceiptType
) : ITemplateKeyValueBinding {

    /**
     * Resolved lazily through Koin on first access.
     */
    private val transactionLayer: ITransactionLayer by KoinJavaComponent.inject(ITransactionLayer::class.java)
    /**
     * Position in the merchant address list, shared by find, hasNext and next.
     */
    private var merchantAddressIndex = 0

    private fun currentTrx() = transactionLayer.requireValue(TransactionCurrentParam::class.java)
    private fun transactionResult() = transactionLayer.requireValue(TransactionResultParam::class.java)
    private fun receiptData() = transactionResult().receiptData
    private fun maskedPan() = transactionLayer.getValue(MaskedPanParam::class.java)

    /**
     * Unknown keys and any failure inside a lookup, including its own "Parameter not found."
     * error, are rethrown as IllegalStateException carrying the key.
     */
    override fun find(key: String): String {
        return try {
            // A STAN of "000123" loses its leading zeros and is padded back to "0123", and "0"
            // becomes "0000". Return and answer codes are left-padded to five digits, so "12"
            // gives "00012", and bill number 42 gives "000042". A reference number longer than 8
            // characters sets isLongReferenceNumber to "1". printErrorCode is "0" only when the
            // return code is exactly "0".
            when (key) {
                "panInputTypeChar" -> return receiptData()?.panInputTypeChar ?: "N/A"
                "isLongReferenceNumber" -> return if ((currentTrx().referenceNumber?.length ?: 0) > 8) "1" else "0"
                "authCode" -> return transactionResult().approvalCode ?: "N/A"
                "AID" -> return receiptData()?.aid ?: "N/A"
                "TID" -> return transactionResult().tid ?: "N/A"
                "amount" -> return currentTrx().amount.getFormattedValue()
                "returnCode" -> return transactionResult().returnCode?.padStart(5, '0') ?: "N/A"
                "AIDName" -> return currentTrx().cardType?.name ?: ""
                "paymentSTAN" -> return transactionResult().stan?.trimStart('0')?.padStart(4, '0') ?: "0000"
                "date" -> return transactionResult().timestamp?.toString(FlavorSpecificConstants.DATE_FORMAT) ?: ""
                "time" -> return transactionResult().timestamp?.toString("HH:mm:ss") ?: ""
                "billNumber" -> return receiptData()?.number?.toString()?.padStart(6, '0') ?: "N/A"
                "referenceNumber" -> return currentTrx().referenceNumber?.takeIf { it.isNotEmpty() } ?: "N/A"
                "isReceiptCopy" -> return if (type == Enums.ReceiptType.MERCHANT) "0" else "1"
                "trxResultState" -> return currentTrx().result.name
                "transactionTypeName" -> return currentTrx().type.name
                "currencyCode" -> return currentTrx().currency.code
                "printErrorCode" -> return if (transactionResult().returnCode == "0") "0" else "1"
                "answerCode" -> return transactionResult().answerCode?.padStart(5, '0') ?: "N/A"
                "merchantAddress.row" -> return receiptData()?.address?.get(merchantAddressIndex) ?: ""
                "panMasked" -> return maskedPan() ?: "N/A"
                else -> throw IllegalStateException("Parameter not found.")
            }
        } catch (e: Exception) {
            throw IllegalStateException("Exception during finding parameter dbValue: $key. ${e.message}")
        }
    }

    /**
     * Only merchantAddress is iterable. It stays true while the index is below the number of
     * address rows, and a missing list counts as zero rows.
     */
    override fun hasNext(keyCollection: String): Boolean {
        when (keyCollection) {
            "merchantAddress" -> {
                if ((receiptData()?.address?.size ?: 0) > merchantAddressIndex) return true
                // Reset so the collection can be iterated again
                merchantAddressIndex = 0
                return false
            }
            else -> return false
        }
    }

    /**
     * Advances the row index that find uses; other collection names are ignored.
     */
    override fun next(keyCollection: String) {
        when (keyCollection) {
            "merchantAddress" -> merchantAddressIndex++
        }
    }
}
