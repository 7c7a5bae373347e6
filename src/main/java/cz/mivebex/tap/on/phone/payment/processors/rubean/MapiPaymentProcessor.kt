/*
 * Runs card payments on an external terminal reached over a local socket, turning sale, refund,
 * reversal and repeat requests into MAPI calls and blocking the caller until a delegate callback
 * answers. The payment operations build a Payment from the last stored transaction. start then
 * clears the shared receipt, schedules the payment activity launch, holds a wake lock and waits in
 * runBlocking on a suspended delegate. Receipt callbacks write receiptData before the final result
 * callback reads it, and the merchant copy wins over the customer copy. cancel stops the activity
 * job and the blocking scope that start records.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

import android.content.Context
import android.content.Intent

import androidx.core.os.ConfigurationCompat

import com.google.gson.Gson

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.app.WakeLockManager
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.common.ReceiptData
import cz.mivebex.tap.on.phone.common.TransactionContext
import cz.mivebex.tap.on.phone.common.TransactionResult
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessor
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.receipt.Enums

import eu.elnerex.mapi.api.PaymentService
import eu.elnerex.mapi.api.TerminalService
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate
import eu.elnerex.mapi.core.api.response.result.Error
import eu.elnerex.mapi.core.logging.MPALogging
import eu.elnerex.mapi.core.payment.Money
import eu.elnerex.mapi.core.payment.Payment
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult
import eu.elnerex.mapi.core.payment.PaymentReceipt
import eu.elnerex.mapi.core.payment.PaymentResult
import eu.elnerex.mapi.core.terminal.ExternalTerminal
import eu.elnerex.mapi.core.terminal.LanguageCode

import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

class MapiPaymentProcessor(private val context: Context) : IPaymentProcessor {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(MapiPaymentProcessor::class.java)
    }

    /**
     * Holds the runBlocking scope only while start is waiting, so cancel on another thread can
     * abort the wait. repeat never sets it, so cancel during repeat stops only the activity job.
     */
    private var paymentCoroutineScope: CoroutineScope? = null
    /**
     * Delayed launch of the payment activity, kept so that cancel can stop it before it fires.
     */
    private var paymentActivityIntentJob: Job? = null

    private val database: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)
    private val terminal: ExternalTerminal
    /**
     * Shared between receipt callbacks and the result callbacks. It is reset at the start of each
     * operation so a receipt from an earlier call is not attached to a new result.
     */
    private var receiptData: ReceiptData? = null

    /**
     * The terminal is configured once per instance, so the language follows the device locale at
     * construction time only.
     */
    init {
        terminal = ExternalTerminal.builder()
            .ipAddress("localhost")
            .port(20002)
            .compatibilityPort(20007)
            .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
            .terminalType(ExternalTerminal.TerminalType.ATTENDED_OPI_DE)
            .languageCode(getTerminalLanguage())
            .build()
        MPALogging.addLogger() {
            LOGGER.info(it)
        }
    }

    /**
     * Requires a stored last transaction: the !! throws NullPointerException if the database
     * returns none. The request id and reference number come from that record, while
     * transactionContext supplies only the amount and the refund reference.
     */
    private fun build(type: Payment.Type, transactionContext: TransactionContext?): Payment {
        val lastTransaction = database.getLastTransaction()!!
        val paymentBuilder: Payment.PaymentBuilder<*, *> = Payment.builder()
        paymentBuilder.requestId(lastTransaction.transactionId)

        val additionalHostData = MapiAdditionalHostData()
        val referenceNumber = lastTransaction.referenceNumber
        // A null or empty reference number leaves the field unset in the host data.
        if (!referenceNumber.isNullOrEmpty()) {
            additionalHostData.referenceNumber = referenceNumber
        }

        if (transactionContext != null) {
            // Only a refund that carries a referenced transaction sends the referenced STAN. A
            // sale ignores it even when it is present.
            if (type == Payment.Type.REFUND && transactionContext.referencedTrx != null) {
                additionalHostData.referencedTrxNumber = transactionContext.referencedTrx.referencedTrxSTAN
            }

            // Reversal passes a null context, so its payment carries no amount.
            paymentBuilder.amount(Money(processAmountForMapi(transactionContext.amount), transactionContext.currency.get()))
        }

        paymentBuilder.additionalHostData(Gson().toJson(additionalHostData))
        paymentBuilder.type(type)
        val payment = paymentBuilder.build()
        LOGGER.info("Built request: $payment")
        return payment
    }

    /**
     * Order matters here: the receipt is cleared, then the activity job and wake lock are started,
     * and the finally block releases the wake lock even if the wait throws or is cancelled. The
     * activity job is not cancelled here and fires after its delay whether or not the payment has
     * already finished.
     */
    private fun start(payment: Payment): TransactionResult {
        receiptData = null
        createActivityIntentJob()
        WakeLockManager.acquireWakeLock()
        val result = try {
            runBlocking {
                // Storing the scope lets cancel cancel runBlocking. Because sendPayment suspends
                // cancellably, that makes start throw CancellationException to its caller.
                paymentCoroutineScope = this
                sendPayment(payment)
            }
        } finally {
            paymentCoroutineScope = null
            WakeLockManager.releaseWakeLock()
        }
        return result
    }

    /**
     * The cancellable wait ends the local suspension on cancel, but nothing here tells the
     * terminal to stop the payment.
     */
    private suspend fun sendPayment(payment: Payment): TransactionResult = suspendCancellableCoroutine { continuation ->
        PaymentService().payment(terminal, payment, object : PaymentDelegate {
            override fun onError(error: Error) {
                LOGGER.info("PaymentDelegate::onError: ${Gson().toJson(error)}")
                // The error result is built with whatever receipt arrived before it, or null if
                // none did.
                continuation.resume(with(MapiResponseAdapter) { error.toTransactionResult(receiptData) })
            }

            override fun onPaymentSuccess(result: PaymentResult) {
                LOGGER.info("PaymentDelegate::onPaymentSuccess: ${Gson().toJson(result)}")
                continuation.resume(
                    with(MapiResponseAdapter) { result.toTransactionResult(receiptData) }
                )
            }

            override fun printMerchantReceiptAndSignature(receipt: PaymentReceipt?) {
                LOGGER.info("PaymentDelegate::printMerchantReceipt:")
                // Assigns without checking, so a merchant receipt replaces an earlier customer
                // receipt whatever order they arrive in.
                receiptData = with(MapiResponseAdapter) { receipt.toReceiptData(Enums.ReceiptType.MERCHANT) }
            }

            override fun printCustomerReceiptAndSignature(receipt: PaymentReceipt?) {
                LOGGER.debug("PaymentDelegate::printCustomerReceipt")
                // The merchant receipt takes precedence; the customer one is only a fallback.
                if (receiptData == null) {
                    LOGGER.info("Customer receipt data will be used (Merchant receipt has not been sent yet).")
                    receiptData = with(MapiResponseAdapter) { receipt.toReceiptData(Enums.ReceiptType.CUSTOMER) }
                }
            }
        })
    }

    override fun sale(transactionContext: TransactionContext): TransactionResult {
        return start(build(Payment.Type.SALE, transactionContext))
    }

    override fun refund(transactionContext: TransactionContext): TransactionResult {
        return start(build(Payment.Type.REFUND, transactionContext))
    }

    override fun reversal(): TransactionResult {
        return start(build(Payment.Type.VOID, null))
    }

    /**
     * Asks the terminal to repeat its last message. Only a SUCCESS or FAILURE state goes on to
     * fetch the last ticket for its receipt; any other state returns at once without one.
     */
    override fun repeat(): TransactionResult {
        receiptData = null
        createActivityIntentJob()
        WakeLockManager.acquireWakeLock()
        val repeatMessageResult = runBlocking { repeatLastMessage() }
        if (repeatMessageResult.resultState !in arrayOf(
                TransactionResultState.SUCCESS,
                TransactionResultState.FAILURE
            )
        ) {
            WakeLockManager.releaseWakeLock()
            return repeatMessageResult
        }
        // The Boolean result is ignored; the receipt arrives only through the callbacks that fill
        // receiptData.
        runBlocking { retrieveLastTicket() }
        // Replaces the repeat result's receipt only if a receipt callback fired; otherwise that
        // result keeps its own receiptData.
        receiptData?.let { repeatMessageResult.receiptData = it }
        WakeLockManager.releaseWakeLock()
        return repeatMessageResult
    }

    /**
     * Receipts are ignored in this delegate because retrieveLastTicket fetches them afterwards.
     */
    private suspend fun repeatLastMessage(): TransactionResult = suspendCoroutine { continuation ->
        TerminalService().repeatLastMessage(terminal, object : TerminalDelegate {
            override fun onPaymentAdministrationSuccess(result: PaymentAdministrationResult<*>?) {
                LOGGER.info("PaymentAdministration::onSuccess: ${Gson().toJson(result)}")
                continuation.resume(with(MapiResponseAdapter) { result.toRepeatTransactionResult() })
            }

            override fun onError(error: Error) {
                LOGGER.info("PaymentAdministration::onError: ${Gson().toJson(error)}")
                continuation.resume(with(MapiResponseAdapter) { error.toRepeatTransactionResult() })
            }

            override fun printMerchantReceiptAndSignature(receipt: PaymentReceipt?) {
                LOGGER.info("Ignore Merchant Receipt (repeat message delegate)")
            }

            override fun printCustomerReceiptAndSignature(receipt: PaymentReceipt?) {
                LOGGER.info("Ignore Customer Receipt (repeat message delegate)")
            }
        })
    }

    /**
     * Resumes with true on success and false on error. Any receipt is passed back through the
     * shared receiptData field, with the same merchant-over-customer rule as sendPayment.
     */
    private suspend fun retrieveLastTicket(): Boolean = suspendCoroutine { continuation ->
        TerminalService().retrieveLastTicket(terminal, object : TerminalDelegate {
            override fun onPaymentAdministrationSuccess(result: PaymentAdministrationResult<*>?) {
                LOGGER.info("PaymentAdministration::onSuccess: ${Gson().toJson(result)}")
                continuation.resume(true)
            }

            override fun onError(error: Error) {
                LOGGER.info("PaymentAdministration::onError: ${Gson().toJson(error)}")
                continuation.resume(false)
            }

            override fun printMerchantReceiptAndSignature(receipt: PaymentReceipt?) {
                LOGGER.info("PaymentAdministration::printMerchantReceipt:")
                receiptData = with(MapiResponseAdapter) { receipt.toReceiptData(Enums.ReceiptType.MERCHANT) }
            }

            override fun printCustomerReceiptAndSignature(receipt: PaymentReceipt?) {
                LOGGER.info("PaymentAdministration::printCustomerReceipt:")
                if (receiptData == null) {
                    LOGGER.info("Customer receipt data will be used (Merchant receipt has not been sent yet).")
                    receiptData = with(MapiResponseAdapter) { receipt.toReceiptData(Enums.ReceiptType.CUSTOMER) }
                }
            }
        })
    }

    /**
     * Does nothing when no operation is running, because both fields are then null. The fields are
     * cleared so a later call does not cancel an already finished job or scope again.
     */
    override fun cancel() {
        paymentActivityIntentJob?.cancel()
        paymentCoroutineScope?.cancel()

        paymentActivityIntentJob = null
        paymentCoroutineScope = null

    }

    private fun createActivityIntentJob() {
        // GlobalScope ties the job to no payment scope, so only cancel can stop it. For example, a
        // cancel within 500 ms means the activity is never started.
        paymentActivityIntentJob = GlobalScope.launch {
            LOGGER.debug("Delaying PhonePOS Activity: Started.")
            delay(500)
            LOGGER.debug("Delaying PhonePOS Activity: Ended.")
            sendPaymentActivityIntent()
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when starting an activity from
     * a non-Activity context. Any failure, such as no activity handling the action, is logged and
     * swallowed so the payment wait goes on.
     */
    private fun sendPaymentActivityIntent() {
        try {
            val intent = Intent()
            intent.action = FlavorSpecificConstants.PAYMENT_LAUNCHER_PACKAGE_INTENT_ACTION
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ex: Exception) {
            LOGGER.error("Exception during Payment Activity Intent. $ex")
        }
    }

    /**
     * Reads only the first configured locale. The match needs both language and country, so Czech
     * without a country, or Slovak with a Czech region, falls through to EN.
     */
    private fun getTerminalLanguage(): LanguageCode {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
        return when (locale) {
            Locale("cs", "CZ") -> LanguageCode.CS
            Locale("sk", "SK") -> LanguageCode.SK
            Locale("hu", "HU") -> LanguageCode.HU
            else -> LanguageCode.EN
        }
    }
}
