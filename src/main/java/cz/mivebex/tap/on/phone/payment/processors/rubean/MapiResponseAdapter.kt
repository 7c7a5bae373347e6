/*
 * Converts responses from the MAPI payment library (payment results, errors, administration
 * results and receipts) into the app's TransactionResult and ReceiptData. The error and
 * administration conversions first pick out cases that need recovery or a fixed state. Otherwise
 * they fall through to PaymentResult.toTransactionResult, which builds the full result. Both that
 * method and toReceiptData read the last stored transaction through the Koin-provided database
 * module and assert it non-null, so a transaction must already be stored before either is called.
 * The ReceiptData built by toReceiptData is passed into the result conversion, which writes the
 * receipt number into it.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

import android.content.Context

import com.google.gson.Gson

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.common.ReceiptData
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.payment.card.CardData
import cz.mivebex.tap.on.phone.payment.card.CardType
import cz.mivebex.tap.on.phone.payment.receipt.Enums
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState

import eu.elnerex.mapi.core.MAPIError
import eu.elnerex.mapi.core.api.response.result.Error
import eu.elnerex.mapi.core.payment.CardCircuit
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult
import eu.elnerex.mapi.core.payment.PaymentReceipt
import eu.elnerex.mapi.core.payment.PaymentResult
import eu.elnerex.mapi.core.requests.ResultState

import org.joda.time.DateTime
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

@Suppress("unused")
object MapiResponseAdapter {

    private val LOGGER = LoggerFactory.getLogger(MapiResponseAdapter::class.java)

    /**
     * Resolved lazily from Koin on first access and used only as the argument to mapiError().resId
     * when an error message is attached.
     */
    private val context: Context by KoinJavaComponent.inject(Context::class.java)

    /**
     * Looked up from Koin on every call rather than held in a field.
     */
    private fun databaseModule() = KoinJavaComponent.get<IDatabaseModule>(IDatabaseModule::class.java)

    /**
     * Besides building the result, this mutates the passed receiptData by setting its number.
     */
    fun PaymentResult.toTransactionResult(receiptData: ReceiptData?): TransactionResult {
        // Serializes the whole payment result with a new Gson instance on each call, only for
        // logging.
        LOGGER.info("Create result from ${Gson().toJson(this)}")

        /**
         * The last stored transaction decides where the original STAN comes from: for REVERSAL it is taken from
         * the stored transaction (or the receipt as a fallback), otherwise the payment STAN is used.
         */
        val lastTransaction = databaseModule().getLastTransaction()!!

        // Every state other than SUCCESS, including TIMED_OUT or BUSY, becomes FAILURE here;
        // Error.toTransactionResult may later replace FAILURE with TERMINAL_BUSY_ERROR.
        val status = if (resultState() == ResultState.SUCCESS) {
            TransactionResultState.SUCCESS
        } else {
            TransactionResultState.FAILURE
        }

        val card = this.card
        val type = toCardType(card?.card)
        val pan = card?.pan

        val originalTransactionNumber: String? = when (lastTransaction.type) {
            TransactionType.REVERSAL -> {
                // If neither the stored referenced STAN nor receiptData supplies a value, the
                // original transaction number is null.
                lastTransaction.referencedTrxSTAN ?: receiptData?.originalTraceNumber
            }
            else -> {
                this.paymentSTAN
            }
        }

        if (receiptData != null) {
            // A null receipt number sets receiptData.number to null.
            receiptData.number = this.getReceiptNumber()?.toInt()
        }

        return TransactionResult(
            requestId,
            status,
            timestamp?.let { DateTime.parse(it) },
            terminalId,
            returnCode,
            answerCode,
            getApprovalCode(),
            originalTransactionNumber,
            CardData(type, pan),
            receiptData
        )
    }

    /**
     * Checks run in a fixed order: connection-type errors, then payment timeouts or communication
     * errors, then a null or non-payment result, and finally a full conversion of the payment
     * result.
     */
    fun Error.toTransactionResult(receiptData: ReceiptData?): TransactionResult {

        // These three errors return at once with only the state and the receipt, so no card data,
        // codes or STAN are carried.
        if (mapiError() in arrayOf(
                MAPIError.TERMINAL_CONNECTION_LOST,
                MAPIError.RESPONSE_TIMEOUT,
                MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL
            )
        ) {

            LOGGER.info("MAPI Error is ${mapiError()}, recovery will be needed.")
            return TransactionResult(resultState = when (mapiError()) {
                MAPIError.TERMINAL_CONNECTION_LOST -> TransactionResultState.TERMINAL_CONNECTION_ERROR
                MAPIError.RESPONSE_TIMEOUT -> TransactionResultState.TECHNICAL_ERROR
                MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL -> TransactionResultState.TERMINAL_CONNECTION_ERROR
                else -> {
                    // The outer check already limits mapiError to the three listed values, so this
                    // branch runs only if that list and this when stop matching.
                    throw IllegalStateException("Unexpected mapiError ${mapiError()}")
                }
            }, receiptData = receiptData)
        }

        /**
         * No recovery when the terminal aborted the process with the card insertion timeout answer code.
         */
        val answerCode = (this.result() as? PaymentResult)?.answerCode
        // A null answer code or a result that is not a PaymentResult leaves this false.
        val isProcessAbortedCode510 = answerCode?.toInt() == MapiAnswerCodes.PROCESS_ABORTED_CARD_INSERTION_TIMEOUT.code

        // For example, PAYMENT_ERROR with TIMED_OUT and a non-510 code returns TECHNICAL_ERROR
        // here. With code 510 it falls through to the full conversion and yields FAILURE with card
        // data.
        if (mapiError() == MAPIError.PAYMENT_ERROR && result()?.state in arrayOf(
                ResultState.TIMED_OUT,
                ResultState.COMMUNICATION_ERROR
            ) && !isProcessAbortedCode510
        ) {

            // result() is non-null here, because a null state fails the membership check above.
            LOGGER.info("MAPI Error is ${mapiError()}, state: ${result().state}, recovery will be needed.")


            return TransactionResult(
                resultState = when (result().state) {
                    ResultState.TIMED_OUT,
                    ResultState.COMMUNICATION_ERROR -> TransactionResultState.TECHNICAL_ERROR
                    else -> throw IllegalStateException("Unexpected state ${result().state}")
                }, receiptData = receiptData
            )
        }

        if (result() == null) {

            LOGGER.info("MAPI Error result() is null, return FAILURE.")

            return TransactionResult(resultState = TransactionResultState.FAILURE, receiptData = receiptData)

        } else if (result() !is PaymentResult) {

            LOGGER.info("MAPI Error result() is not PaymentResult, return FAILURE")

            return TransactionResult(resultState = TransactionResultState.FAILURE, receiptData = receiptData)

        } else {

            // The full conversion also reads the last stored transaction and writes the receipt
            // number into receiptData.
            val transactionResult = (result() as PaymentResult).toTransactionResult(receiptData)
            LOGGER.info("MAPI Error is ${mapiError()}, state: ${result().state}, code: ${transactionResult.answerCode?.toInt()}, message: ${mapiError().resId(context)}.")


            if (mapiError() == MAPIError.PAYMENT_ERROR && result().state == ResultState.BUSY) {

                LOGGER.info("Terminal is busy and unable to process the transaction, return TERMINAL_BUSY_ERROR.")

                // Keeps the card, codes and STAN from the conversion but replaces the FAILURE
                // state.
                transactionResult.resultState = TransactionResultState.TERMINAL_BUSY_ERROR
            }
            // The error is attached to every result that reaches this point, whatever its state.
            transactionResult.error = mapiError().resId(context)
            return transactionResult
        }
    }

    /**
     * The device-unavailable state is checked first, so an error that is both DEVICE_UNAVAILABLE
     * and REPEAT_LAST_PAYMENT_FAILED yields DEVICE_UNAVAILABLE_ERROR.
     */
    fun Error.toRepeatTransactionResult(): TransactionResult {

        if (result()?.state == ResultState.DEVICE_UNAVAILABLE) {

            LOGGER.info("Device Unavailable, recovery will be needed.")
            return TransactionResult(resultState = TransactionResultState.DEVICE_UNAVAILABLE_ERROR)
        }

        if (mapiError() == MAPIError.REPEAT_LAST_PAYMENT_FAILED) {

            LOGGER.info("Repeat Last Payment failed, recovery will be needed.")
            return TransactionResult(resultState = TransactionResultState.TERMINAL_UNAVAILABLE_ERROR)
        }

        // No receipt data exists for a repeated payment, so null is passed and the result carries
        // no receipt.
        return toTransactionResult(null)
    }

    /**
     * A null receiver is handled like the temporary-busy answer rather than as a failure.
     */
    fun PaymentAdministrationResult<*>?.toRepeatTransactionResult(): TransactionResult {

        val result = this?.result()

        // && binds tighter than ||, so this is true for a null receiver or for a PaymentResult
        // whose answer code equals the 508 code.
        if (this == null || result is PaymentResult && result.answerCode.toInt() == MapiAnswerCodes.TEMPORARY_BUSY_508.code) {

            LOGGER.info("Temporary busy, recovery will be still needed.")
            return TransactionResult(resultState = TransactionResultState.TERMINAL_UNAVAILABLE_ERROR)

        } else {

            return if (result !is PaymentResult) {

                LOGGER.info("Administration Result is not payment result.")
                TransactionResult(resultState = TransactionResultState.FAILURE)

            } else {
                result.toTransactionResult(null)
            }
        }
    }

    /**
     * Parses the JSON receipt from the first formatted line; if that fails, the merchant address, AID and
     * original STAN are parsed from the receipt lines instead.
     */
    fun PaymentReceipt?.toReceiptData(receiptType: Enums.ReceiptType): ReceiptData? {

        if (this == null) {

            LOGGER.debug("Payment receipt for $receiptType is null.")
            return null
        } else {

            // Fetched and asserted non-null on both parsing paths, though only the fallback's
            // original-STAN parsing reads it.
            val lastTransaction = databaseModule().getLastTransaction()!!

            plainTextLines()?.forEach {
                LOGGER.debug(it)
            }
            LOGGER.debug("========================")

            var mapiReceiptMessage: MapiReceiptMessage
            try {
                // An empty formattedTextLines list throws an index exception here, which the catch
                // below also handles through the fallback.
                mapiReceiptMessage = MapiReceiptMessage.buildFromString(formattedTextLines[0].text)

                LOGGER.debug("Receipt parsed from JSON successfully.")

            } catch (e: Exception) {

                LOGGER.error(e.message)

                LOGGER.debug("Receipt parsing failed. The TID probably does not support JSON receipts. Using MapiReceiptParser fallback")

                // The fallback starts from an empty message, and fields that the parser does not
                // find stay as build() leaves them.
                mapiReceiptMessage = MapiReceiptMessage.build()
                mapiReceiptMessage.isJsonReceipt = false

                // takeUnless turns an empty map, or one without the key, into null, so the field
                // is then left unset.
                MapiReceiptParser.parseMerchantAddress(this).takeUnless { it.isEmpty() || !it.containsKey("merchantAddress") }
                    ?.let {
                        mapiReceiptMessage.merchantHeaders = it["merchantAddress"]
                    }


                MapiReceiptParser.parseAid(this).takeUnless { it.isEmpty() || !it.containsKey("AID") }?.let {
                    // Only the first AID in the parsed list is used.
                    mapiReceiptMessage.emvAid = it["AID"]?.get(0)
                }


                MapiReceiptParser.parseOriginalStan(lastTransaction, this).takeUnless { it.isEmpty() || !it.containsKey("originalStan") }
                    ?.let {
                        mapiReceiptMessage.originalTraceNumber = it["originalStan"]?.get(0)
                    }

            }
            // Only the address, original trace number and AID are copied, so isJsonReceipt does
            // not reach ReceiptData.
            return ReceiptData(
                address = mapiReceiptMessage.merchantHeaders,
                originalTraceNumber = mapiReceiptMessage.originalTraceNumber,
                aid = mapiReceiptMessage.emvAid
            )

        }
    }

    private fun toCardType(cardCircuitName: String?): CardType {
        // A null name maps to UNKNOWN without calling CardCircuit.from.
        val mapiCardCircuit = cardCircuitName?.let { CardCircuit.from(it) } ?: CardCircuit.UNKNOWN
        return when (mapiCardCircuit) {
            CardCircuit.MASTER_CARD -> CardType.MASTERCARD
            CardCircuit.VISA -> CardType.VISA
            // Both spellings of the circuit name map to the same card type.
            CardCircuit.VISA_ELEKTRON,
            CardCircuit.VISA_ELECTRON -> CardType.VISA_ELECTRON
            CardCircuit.AMEX -> CardType.AMEX
            // The fallback variants of DINERS and JCB map to the same card type as their main
            // circuit.
            CardCircuit.DINERS,
            CardCircuit.DINERS_FALLBACK -> CardType.DINERS
            CardCircuit.MAESTRO -> CardType.MAESTRO
            CardCircuit.JCB,
            CardCircuit.JCB_FALLBACK -> CardType.JCB
            CardCircuit.UNKNOWN -> CardType.UNKNOWN
            else -> {
                LOGGER.error("Could not bind MAPI CardCircuit type $cardCircuitName, returning ${CardType.UNKNOWN.name}")
                CardType.UNKNOWN
            }
        }
    }
}
