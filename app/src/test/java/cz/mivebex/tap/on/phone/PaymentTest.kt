package cz.mivebex.tap.on.phone

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import cz.mivebex.print.out.template.PrintOutTemplate
import cz.mivebex.tap.on.phone.app.IPreferences
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.display.FragmentDialogHandler
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentBusyDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentErrorDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentReceiptDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentWaitingDialog
import cz.mivebex.tap.on.phone.payment.card.CardType
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessorConnector
import cz.mivebex.tap.on.phone.payment.receipt.ReceiptTemplateManager
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.transaction.isPending
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Card payments run from the app's screens through the flows, the SDK and the terminal stand-in (TestHost), back to the screen and the database. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val database: IDatabaseModule by lazy { KoinJavaComponent.get(IDatabaseModule::class.java) }
    private lateinit var main: MainActivity
    private val paymentTimeout = FlavorSpecificConstants.PAYMENT_REQUEST_TIMEOUT

    @Before
    fun renew() {
        TestHost.rebindAppObjects()
        FragmentDialogHandler.dialogFragment = null // the dialog shown last, in the previous test's activity
    }

    @After
    fun stop() {
        mapOf("terminal.mode" to "normal", "terminal.mode.requests" to "", "terminal.mode.times" to "-1", "terminal.delayMs" to "0")
            .forEach { (k, v) -> TestHost.terminal.set(k, v) }
        System.clearProperty("terminal.port")
        FlavorSpecificConstants.PAYMENT_REQUEST_TIMEOUT = paymentTimeout
    }

    private fun waitFor(what: String, seconds: Int = 30, condition: () -> Boolean) {
        repeat(seconds * 50) { TestHost.idle(); if (condition()) return; Thread.sleep(20) }
        throw AssertionError("timed out waiting for $what\n" + TestHost.screenText(main) + "\n" + dialogs().joinToString { text(it) } + "\n" + TestHost.appLog().takeLast(6000))
    }

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
    private fun dialogs() = fragments(main.supportFragmentManager).filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }
    private inline fun <reified T : DialogFragment> dialog(): T {
        waitFor(T::class.java.simpleName) { dialogs().any { it is T } }
        return dialogs().filterIsInstance<T>().last()
    }

    private fun text(view: View): String = when {
        !view.isShown -> ""
        view is ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("\n")
        view is TextView -> view.text.toString().let { if (view is Button) "[$it]" else it }
        else -> ""
    }
    private fun text(dialog: DialogFragment) = text(dialog.requireDialog().window!!.decorView)
    private fun screen(): Fragment = main.supportFragmentManager.findFragmentById(R.id.host_fragment)!!.childFragmentManager.fragments.last()

    private fun typeAmount(keys: String) = keys.forEach { screen().requireView().findViewWithTag<View>("$it").performClick() }
    private fun submit() { screen().requireView().findViewById<View>(R.id.submit).performClick(); TestHost.idle() }
    /** Closes a dialog as its OK / the outside tap does (the result dialog and the error dialog answer 0 on dismiss). */
    private fun close(dialog: DialogFragment) { dialog.dismiss(); waitFor("flow end") { dialogs().isEmpty() && !main.findViewById<View>(R.id.loading).isShown } }
    private fun last(): Transaction = database.getLastTransaction()!!
    private fun assertShows(dialog: DialogFragment, vararg texts: String) = texts.forEach { assertTrue(text(dialog), text(dialog).contains(it)) }

    /** The start, once the payment app's service has connected (MainActivity then runs its own recovery check). */
    private fun start(): MainActivity {
        main = TestHost.start()
        val connector = KoinJavaComponent.get<IPaymentProcessorConnector>(IPaymentProcessorConnector::class.java)
        waitFor("payment app connected") { connector.isConnected() }
        repeat(80) { TestHost.idle(); Thread.sleep(20) } // its status request 1 s after registering answers through the same callback
        return main
    }

    /** Types the amount and pays; the flow runs up to the dialog of type T. */
    private inline fun <reified T : DialogFragment> pay(amount: String): T {
        typeAmount(amount)
        submit()
        return dialog()
    }

    @Test
    fun saleWithReferenceNumberIsApprovedShownAndStored() {
        KoinJavaComponent.get<IPreferences>(IPreferences::class.java).putBoolean(FlavorSpecificConstants.USE_INVOICE_ID, true)
        start()
        typeAmount("1250")
        submit() // to the reference-number page
        screen().requireView().findViewById<View>(R.id.pinpad_reference_number).findViewById<EditText>(R.id.pinpad_input).setText("INV42")
        submit()
        val result = dialog<PaymentReceiptDialog>()
        assertShows(result, app.getString(R.string.transaction_result_state_extended_approved))
        assertTrue(result.requireDialog().findViewById<ImageView>(R.id.customer_receipt_image).drawable != null) // the receipt drawn

        val sale = last()
        assertEquals(TransactionType.SALE to TransactionResultState.SUCCESS, sale.type to sale.result)
        assertEquals(listOf(1250L, 1250L), listOf(sale.amount, sale.refundAmountAvailable))
        assertEquals("INV42", sale.referenceNumber)
        assertEquals(CardType.VISA, sale.cardType)
        assertTrue(sale.referencedTrxSTAN!!.toInt() > 0 && sale.timestamp != null)
        val customer = sale.customerReceipt.toString()
        assertTrue(customer, customer.contains("SCHVALENO") && customer.contains("12,50") && customer.contains("INV42"))
        assertTrue(sale.merchantReceipt.toString().contains("KOPIE PRO OBCHODNIKA"))
        close(result)
    }

    @Test
    fun lostConnectionIsRecoveredByRepeatingTheLastMessage() {
        start()
        // the terminal processes the sale but drops the connection before answering: RepeatResultAction waits
        // (countdown, attempt 1 of 10), repeats the last message and fetches the last ticket
        TestHost.terminal.set("terminal.mode", "drop")
        TestHost.terminal.set("terminal.mode.times", "1")
        val waiting = pay<PaymentWaitingDialog>("300")
        assertShows(waiting, app.getString(R.string.transaction_waiting_attempt, 1, 10), "Next try in")
        assertTrue(last().result.isPending())
        val result = dialog<PaymentReceiptDialog>() // after the countdown
        assertShows(result, app.getString(R.string.transaction_result_state_extended_approved))
        assertEquals(TransactionResultState.SUCCESS, last().result)
        assertTrue(last().customerReceipt.toString().contains("SCHVALENO"))
        close(result)
    }

    @Test
    fun declinedFailedTimedOutAndBusyPaymentsEndInTheirDialogs() {
        start()
        // declined card (over the terminal's limit): the result dialog shows it, the row is FAILURE with its receipt
        val declined = pay<PaymentReceiptDialog>("200000")
        assertShows(declined, app.getString(R.string.transaction_result_state_extended_declined))
        assertEquals(TransactionResultState.FAILURE, last().result)
        assertTrue(last().customerReceipt.toString().contains("ZAMITNUTO"))
        close(declined)

        // technical failure answer: the error dialog, the row keeps the failure
        TestHost.terminal.set("terminal.mode", "failure")
        close(pay<PaymentErrorDialog>("100"))
        assertEquals(TransactionResultState.FAILURE, last().result)
        TestHost.terminal.set("terminal.mode", "normal")

        // no answer within the payment timeout: the processor is cancelled, the timeout dialog, the row INVALID
        FlavorSpecificConstants.PAYMENT_REQUEST_TIMEOUT = 1500
        TestHost.terminal.set("terminal.delayMs", "4000")
        val timeout = pay<PaymentErrorDialog>("100")
        assertShows(timeout, app.getString(R.string.payment_processor_connector_service_timeout))
        assertEquals(TransactionResultState.INVALID, last().result)
        close(timeout)
        FlavorSpecificConstants.PAYMENT_REQUEST_TIMEOUT = paymentTimeout
        TestHost.terminal.set("terminal.delayMs", "0")
        Thread.sleep(3000) // the terminal's late answer to the cancelled payment

        // busy terminal: the busy dialog counts down its 60 s, the row is deleted
        TestHost.terminal.set("terminal.mode", "busy")
        val rows = database.getAll().size
        val busy = pay<PaymentBusyDialog>("100")
        val countdown = Regex(app.getString(R.string.transaction_busy_timeout, 0).replace("0", "[1-6]?\\d"))
        waitFor("busy countdown", 5) { countdown.containsMatchIn(text(busy)) }
        assertEquals(rows, database.getAll().size)
    }

    @Test
    fun preconditionsStopThePaymentWithTheirDialogs() {
        start()
        // payment app not operational (its terminal unreachable)
        System.setProperty("terminal.port", "1")
        val notReady = pay<PaymentErrorDialog>("100")
        assertShows(notReady, app.getString(R.string.payment_processor_connector_service_not_ready, "Terminal not operational"))
        close(notReady)
        System.clearProperty("terminal.port")

        // receipt templates not loaded, and the retry finds none in the app's assets
        ReceiptTemplateManager.initializedTemplatesCache.clear()
        (PrintOutTemplate.javaClass.getDeclaredField("templates").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        loadKoinModules(module(override = true) {
            single<Context> { object : ContextWrapper(app) { override fun getAssets(): AssetManager = Resources.getSystem().assets } }
        })
        val templates = pay<PaymentErrorDialog>("100")
        assertShows(templates, app.getString(R.string.receipt_template_manager_initialization_error, "").take(30), "CS_RECEIPT")
        close(templates)

        // payment app missing
        shadowOf(app.packageManager).removePackage(FlavorSpecificConstants.PAYMENT_LAUNCHER_PACKAGE_PROD)
        val missing = pay<PaymentErrorDialog>("100")
        assertShows(missing, app.getString(R.string.payment_processor_connector_service_not_installed))
        close(missing)
        assertTrue(database.getAll().isEmpty())

        // outside the allowed area, then no network: the screen's dialogs, no flow
        TestHost.deliverLocation(48.2082, 16.3738) // Vienna
        submit()
        assertTrue(TestHost.screenText(main), text(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.location_disabled)))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        TestHost.idle()
        submit()
        assertTrue(text(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.network_no_network)))
        assertTrue(database.getAll().isEmpty())
    }
}
