/*
 * Drives MainActivity through TestHost, which starts the activity, the payment app connection and
 * a terminal whose behaviour the tests switch, then checks what the follow-up screens and dialogs
 * do to the stored rows. Each test calls start() and waits for the processor connector to connect.
 * It then taps through with click(), typeAmount() and submit(), and awaits dialogs with
 * dialog<T>(), which polls the whole fragment tree. Results are read back through the
 * IDatabaseModule that Koin provides, mostly via last(). Terminal properties steer failures, and
 * @After resets them and stops Koin.
 */
package cz.mivebex.tap.on.phone

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.hbb20.CountryCodePicker
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.display.FragmentDialogHandler
import cz.mivebex.tap.on.phone.display.components.SendEmailDialog
import cz.mivebex.tap.on.phone.display.components.SendSMSDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentErrorDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentPendingDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentPendingStoppedDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentPendingSupportDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentReceiptDialog
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentWaitingDialog
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.processors.IPaymentProcessorConnector
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.transaction.isPending
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What follows a sale, run from the app's screens (TestHost): refund, reversal, receipt sharing, pending-transaction recovery. */
@RunWith(RobolectricTestRunner::class)
class PaymentFollowUpTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val database: IDatabaseModule by lazy { KoinJavaComponent.get(IDatabaseModule::class.java) }
    /**
     * Set by start(); reassigned after each TestHost.rotate(), because rotation produces a new
     * activity.
     */
    private lateinit var main: MainActivity

    @Before
    fun freshProcess() {
        TestHost.secureDevice() // the database is keyed with ANDROID_ID; rows are stored before the start
        TestHost.rebindAppObjects()
        // Clears the dialog kept from the previous test's activity so the new activity never
        // reaches it.
        FragmentDialogHandler.dialogFragment = null
    }

    @After
    fun stop() {
        // Puts the terminal back to normal mode with no request filter and a times value of -1, so
        // a drop set by one test cannot leak into the next.
        listOf("terminal.mode" to "normal", "terminal.mode.requests" to "", "terminal.mode.times" to "-1").forEach { (k, v) -> TestHost.terminal.set(k, v) }
        stopKoin()
    }

    private fun waitFor(what: String, seconds: Int = 30, condition: () -> Boolean) {
        // Tries up to seconds × 50 times, 20 ms apart, so the default 30 s allows 1500 checks;
        // each try calls TestHost.idle() first so pending UI work can move on.
        repeat(seconds * 50) { TestHost.idle(); if (condition()) return; Thread.sleep(20) }
        // On timeout the error carries the screen text, the text of every open dialog and the last
        // 6000 characters of the app log, to show where the flow stopped.
        throw AssertionError("timed out waiting for $what\n" + TestHost.screenText(main) + "\n" + dialogs().joinToString { text(it) } + "\n" + TestHost.appLog().takeLast(6000))
    }

    /**
     * A depth-first walk over every fragment and its children, since dialogs can be shown from
     * nested fragments such as the navigation host's child.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
    /**
     * Only dialogs actually showing count, so a dismissed fragment that is still attached is
     * ignored.
     */
    private fun dialogs() = fragments(main.supportFragmentManager).filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }
    private inline fun <reified T : DialogFragment> dialog(): T {
        waitFor(T::class.java.simpleName) { dialogs().any { it is T } }
        // When several dialogs of the type are showing, the last one found in the walk is
        // returned.
        return dialogs().filterIsInstance<T>().last()
    }

    private fun text(view: View): String = when {
        // Hidden views add nothing, so the text is only what the user sees; button labels are
        // wrapped in brackets so they stand apart from plain text.
        !view.isShown -> ""
        view is ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("\n")
        view is TextView -> view.text.toString().let { if (view is Button) "[$it]" else it }
        else -> ""
    }
    private fun text(dialog: DialogFragment) = text(dialog.requireDialog().window!!.decorView)
    /**
     * The current screen is the newest child of the navigation host fragment.
     */
    private fun screen(): Fragment = main.supportFragmentManager.findFragmentById(R.id.host_fragment)!!.childFragmentManager.fragments.last()
    private fun destination() = main.findNavController(R.id.host_fragment).currentDestination!!.id
    private fun click(dialog: DialogFragment, id: Int) { dialog.requireDialog().findViewById<View>(id).performClick(); TestHost.idle() }
    private fun click(id: Int) { main.findViewById<View>(id).performClick(); TestHost.idle() }
    /**
     * Presses the positive button of the most recently shown AlertDialog, the confirmation step
     * that several choices need.
     */
    private fun confirm() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); TestHost.idle() }
    private fun last(): Transaction = database.getLastTransaction()!!
    /** The next started activity with [action], skipping those started before. */
    private fun started(action: String): Intent? = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == action }

    /**
     * Each character is a keypad key found by its view tag, so "1000" taps 1, 0, 0 and 0.
     */
    private fun typeAmount(keys: String) = keys.forEach { screen().requireView().findViewWithTag<View>("$it").performClick() }
    private fun submit() { screen().requireView().findViewById<View>(R.id.submit).performClick(); TestHost.idle() }

    /** The start, once the payment app's service has connected (MainActivity then runs its own recovery). */
    private fun start(): MainActivity {
        main = TestHost.start()
        val connector = KoinJavaComponent.get<IPaymentProcessorConnector>(IPaymentProcessorConnector::class.java)
        waitFor("payment app connected") { connector.isConnected() }
        repeat(80) { TestHost.idle(); Thread.sleep(20) } // its status answer 1 s later goes through the same callback
        return main
    }

    /** An approved sale from the Sale screen, its result dialog closed. */
    private fun sale(amount: String): Transaction {
        typeAmount(amount)
        submit()
        val result = dialog<PaymentReceiptDialog>()
        result.dismiss()
        // Waiting until no dialog is left keeps the next step from starting while the flow is
        // still closing.
        waitFor("flow end") { dialogs().isEmpty() }
        return last().also { assertEquals(TransactionResultState.SUCCESS, it.result) }
    }

    private fun detail(trx: Transaction) {
        // Goes straight to the detail through navigation, with the row id as the "trxId" argument,
        // bypassing the log list.
        main.findNavController(R.id.host_fragment).navigate(R.id.nav_transaction_log_detail, bundleOf("trxId" to trx.id))
        // Waiting for the share action, not just the destination, ensures the detail's menu has
        // been built before anything is clicked.
        waitFor("detail") { destination() == R.id.nav_transaction_log_detail && main.findViewById<View>(R.id.action_receipt_share) != null }
    }

    /**
     * Stores a sale whose result is UNKNOWN, the state the recovery tests start from; when
     * inserted before start(), it is what the recovery at start finds.
     */
    private fun pending(id: String = "lost-answer", amount: Long = 500) = database.insert(Transaction(type = TransactionType.SALE,
        transactionId = id, amount = amount, currency = Currency.CZK, result = TransactionResultState.UNKNOWN, timestamp = DateTime.now()))

    @Test
    fun refundFromTheSaleDetailLowersTheRefundableRemainder() {
        start()
        val sale = sale("1000")
        detail(sale)
        click(R.id.action_refund)
        waitFor("refund screen") { screen().javaClass.simpleName == "RefundFragment" }
        // The refund screen sits behind a biometric prompt, and the shadow lets it pass.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        TestHost.idle()
        // The sale of 1000 minor units shows as "10,00", the full remainder that can still be
        // refunded.
        assertTrue(TestHost.screenText(main), TestHost.screenText(main).contains("10,00"))

        // above the remainder: refused before any flow
        typeAmount("1500")
        // 1500 is more than the 1000 left, so the screen answers with a toast and stores nothing;
        // only the sale row remains.
        submit()
        assertEquals(app.getString(R.string.payment_invalid_maximum_refund_amount), ShadowToast.getTextOfLatestToast())
        assertEquals(1, database.getAll().size)

        // Four presses of the "-" key clear the four digits typed before.
        repeat(4) { screen().requireView().findViewWithTag<View>("-").performClick() }
        typeAmount("400")
        submit()
        val result = dialog<PaymentReceiptDialog>()
        assertTrue(text(result), text(result).contains(app.getString(R.string.transaction_result_state_extended_approved)))
        val refund = last()
        assertEquals(listOf(TransactionType.REFUND, TransactionResultState.SUCCESS, 400L), listOf(refund.type, refund.result, refund.amount))
        // The refund carries the sale's STAN, which links it to the sale.
        assertEquals(sale.referencedTrxSTAN, refund.referencedTrxSTAN)
        // 1000 − 400 = 600 is still refundable on the sale.
        assertEquals(600L, database.getById(sale.id!!)!!.refundAmountAvailable)
        result.dismiss()
        waitFor("back to the log") { destination() == R.id.nav_transaction_log }
    }

    @Test
    fun reversalScreenReversesTheLastSale() {
        start()
        val sale = sale("700")
        // Switches to the reversal screen through the bottom navigation, as a user would.
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.toolbar_bottom).selectedItemId = R.id.nav_reversal
        val list = { screen().requireView().findViewById<RecyclerView>(R.id.list) }
        // The sale just approved must be the only reversible row.
        waitFor("reversible row") { destination() == R.id.nav_reversal && list().adapter?.itemCount == 1 }
        submit()
        val result = dialog<PaymentReceiptDialog>()
        assertTrue(text(result), text(result).contains(app.getString(R.string.transaction_result_state_extended_approved)))
        val reversal = last()
        assertEquals(listOf(TransactionType.REVERSAL, TransactionResultState.SUCCESS, 700L), listOf(reversal.type, reversal.result, reversal.amount))
        val reversed = database.getById(sale.id!!)!!
        assertTrue(reversed.reversed)
        // A reversed sale has nothing left to refund.
        assertEquals(0L, reversed.refundAmountAvailable)
        result.dismiss()
        waitFor("sale screen") { destination() == R.id.nav_sale }
        // With its only sale reversed, nothing is left to reverse.
        assertEquals(null, database.getLastReversible())
    }

    @Test
    fun receiptIsSharedBySmsEmailQrAndPrint() {
        start()
        typeAmount("250")
        submit()
        // from the result dialog: SMS with the compressed receipt
        click(dialog<PaymentReceiptDialog>(), R.id.transaction_detail_share_sms_button)
        // The SMS dialog is awaited before the rotation, so the test checks that the new activity
        // shows it again.
        dialog<SendSMSDialog>()
        main = TestHost.rotate()
        val sms = dialog<SendSMSDialog>()
        sms.requireDialog().findViewById<EditText>(R.id.input).setText("777123456")
        TestHost.idle()
        (sms.requireDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.idle()
        // The chooser wraps the real SMS intent; when no chooser was started, the error shows the
        // last toast and the number the picker built.
        val smsIntent = (started(Intent.ACTION_CHOOSER) ?: error("no chooser; toast ${ShadowToast.getTextOfLatestToast()}, number ${sms.requireDialog().findViewById<CountryCodePicker>(R.id.country).fullNumberWithPlus}")).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The local number gets the picker's country prefix and is URI-encoded after the smsto
        // scheme.
        assertEquals(Uri.parse("smsto:" + Uri.encode("+420 777 123 456")), smsIntent.data)
        // The message body carries the receipt text itself.
        assertTrue(smsIntent.getStringExtra("sms_body")!!.contains("SCHVALENO"))
        waitFor("flow end") { dialogs().isEmpty() }

        // from the detail: e-mail with the receipt image through the FileProvider
        detail(last())
        click(R.id.action_receipt_share)
        click(dialog<PaymentReceiptDialog>(), R.id.transaction_detail_share_email_button)
        dialog<SendEmailDialog>()
        main = TestHost.rotate()
        val email = dialog<SendEmailDialog>()
        email.requireDialog().findViewById<EditText>(R.id.input).setText("shop@example.com")
        TestHost.idle()
        (email.requireDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.idle()
        val mail = started(Intent.ACTION_CHOOSER)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("shop@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The attachment is served through the app's FileProvider, whose authority is the package
        // name plus ".provider".
        assertEquals("${app.packageName}.provider", mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        // The receipt image is first written to receipt.jpg in the external files directory, and
        // the e-mail attaches that file.
        assertTrue(File(app.getExternalFilesDir(null), "receipt.jpg").length() > 0)
        email.dismiss()

        // the QR view replaces the receipt image and hides the share buttons
        click(R.id.action_receipt_share)
        val receipt = dialog<PaymentReceiptDialog>()
        click(receipt, R.id.customer_receipt_qr_button)
        val view = receipt.requireDialog()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.customer_receipt_qr_code).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.customer_receipt_image).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.transaction_detail_share_sms_button).visibility)

        // print (its button is hidden in this flavour): the store page while the plugin is missing, then the plugin itself
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        click(receipt, R.id.transaction_detail_share_print_button)
        // While the plugin package is not installed, the app opens its store page.
        assertEquals("market://details?id=${FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE}", started(Intent.ACTION_VIEW)!!.data.toString())
        // Registering the package with the shadow package manager makes the next print go to the
        // plugin.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE })
        click(R.id.action_receipt_share)
        click(dialog<PaymentReceiptDialog>(), R.id.transaction_detail_share_print_button)
        // With the plugin present, the receipt text is sent to it as ACTION_SEND with its package
        // set.
        val print = started(Intent.ACTION_SEND)!!
        assertEquals(FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE, print.`package`)
        assertTrue(print.getStringExtra(Intent.EXTRA_TEXT)!!.contains("SCHVALENO"))
    }

    @Test
    fun lostAnswerLeftPendingIsSynchronizedFromTheBanner() {
        start()
        // the terminal processes the sale, its answer and every repeat are lost; the user aborts the waiting
        TestHost.terminal.set("terminal.mode", "drop")
        typeAmount("300")
        submit()
        // Aborting only ends the waiting; the row stays unresolved and the pending selection
        // follows.
        click(dialog<PaymentWaitingDialog>(), R.id.action_abort)
        // the sale's own pending selection: support, then "support unavailable" ends the flow with the row pending
        click(dialog<PaymentPendingDialog>(), R.id.action_support)
        val support = dialog<PaymentPendingSupportDialog>()
        click(support, R.id.call)
        click(support, R.id.action_unavailable)
        confirm()
        waitFor("flow end") { dialogs().isEmpty() }
        // The row is still pending, which is what makes the banner appear.
        assertTrue(last().result.isPending())
        val banner = main.findViewById<View>(R.id.banner_pending_transaction)
        assertTrue(banner.isShown)

        // the banner runs RecoveryFlow: synchronize repeats the terminal's last message (its journal has the sale)
        TestHost.terminal.set("terminal.mode", "normal")
        banner.performClick()
        TestHost.idle()
        click(dialog<PaymentPendingDialog>(), R.id.action_synchronize)
        dialog<PaymentWaitingDialog>() // its countdown (10 s) runs out: the next attempt
        val result = dialog<PaymentReceiptDialog>()
        assertTrue(text(result), text(result).contains(app.getString(R.string.transaction_result_state_extended_approved)))
        // The recovered sale is SUCCESS and fully refundable, so 300 is available.
        assertEquals(TransactionResultState.SUCCESS to 300L, last().result to last().refundAmountAvailable)
        assertTrue(last().customerReceipt.toString().contains("SCHVALENO"))
        result.dismiss()
        // The banner hides once no pending row is left.
        waitFor("banner hidden") { !banner.isShown }
    }

    @Test
    fun recoveryAtStartStopsAPendingRowTheTerminalCannotAnswer() {
        pending()
        TestHost.terminal.set("terminal.mode", "drop")
        // The drop applies only to RepeatLastMessage requests, so the connection works but every
        // repeat goes unanswered.
        TestHost.terminal.set("terminal.mode.requests", "RepeatLastMessage")
        start()
        // attempt 1: only synchronize is offered; the repeat is lost, the user aborts the waiting
        val first = dialog<PaymentPendingDialog>()
        assertFalse(first.requireDialog().findViewById<View>(R.id.action_stop).isShown)
        click(first, R.id.action_synchronize)
        click(dialog<PaymentWaitingDialog>(), R.id.action_abort)
        // attempt 2: stop is offered; after confirming, the row is STOPPED and the stopped dialog shows
        waitFor("second selection") { dialogs().any { it is PaymentPendingDialog && it !== first } }
        val second = dialog<PaymentPendingDialog>()
        click(second, R.id.action_stop)
        confirm()
        click(dialog<PaymentPendingStoppedDialog>(), R.id.ok)
        waitFor("flow end") { dialogs().isEmpty() }
        // Confirming the stop writes STOPPED, which takes the row out of the pending state.
        assertEquals(TransactionResultState.STOPPED, last().result)
    }

    @Test
    fun supportAndIgnoreResolveThePendingRowAndAForeignJournalAnswerFails() {
        // Inserted before start(), so the recovery at start opens the pending selection at once.
        val approvedId = pending(amount = 800)
        start()
        // support: back returns to the selection; approve after the call
        click(dialog<PaymentPendingDialog>(), R.id.action_support)
        click(dialog<PaymentPendingSupportDialog>(), R.id.back)
        click(dialog<PaymentPendingDialog>(), R.id.action_support)
        val support = dialog<PaymentPendingSupportDialog>()
        click(support, R.id.call)
        // The call button starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, started(Intent.ACTION_DIAL)?.action)
        click(support, R.id.action_approved)
        confirm()
        dialog<PaymentReceiptDialog>().dismiss()
        waitFor("flow end") { dialogs().isEmpty() }
        val approved = database.getById(approvedId)!!
        // Manual approval turns the row into an approved sale that is fully refundable: all 800.
        assertEquals(TransactionResultState.APPROVED_MANUALLY to 800L, approved.result to approved.refundAmountAvailable)

        val banner = main.findViewById<View>(R.id.banner_pending_transaction)
        // Opens the recovery from the banner and picks one option in its selection dialog.
        fun recover(choice: Int) {
            banner.performClick()
            TestHost.idle()
            click(dialog<PaymentPendingDialog>(), choice)
        }
        // synchronize, but the terminal's last transaction is another one (a sale made since): FAILURE and the error dialog
        sale("100")
        pending("not-in-the-journal")
        recover(R.id.action_synchronize)
        dialog<PaymentWaitingDialog>() // its countdown (10 s) runs out: the next attempt
        val error = dialog<PaymentErrorDialog>()
        assertTrue(text(error), text(error).contains(app.getString(R.string.transaction_pending_error)))
        // A journal answer that does not match turns the pending row into FAILURE.
        assertEquals(TransactionResultState.FAILURE, last().result)
        error.dismiss()
        waitFor("flow end") { dialogs().isEmpty() }

        // decline
        pending("declined")
        recover(R.id.action_support)
        dialog<PaymentPendingSupportDialog>().let { click(it, R.id.call); click(it, R.id.action_declined) }
        confirm()
        dialog<PaymentReceiptDialog>().dismiss()
        waitFor("flow end") { dialogs().isEmpty() }
        // Manual decline writes DECLINED_MANUALLY and, like approval, still ends in a receipt
        // dialog.
        assertEquals(TransactionResultState.DECLINED_MANUALLY, last().result)

        // ignore: after confirming, no result dialog
        pending("ignored")
        recover(R.id.action_ignore)
        confirm()
        // No dialog marks the end of the flow here, so the wait also requires the row to leave the
        // pending state.
        waitFor("flow end") { dialogs().isEmpty() && !last().result.isPending() }
        assertEquals(TransactionResultState.IGNORED, last().result)

    }
}
