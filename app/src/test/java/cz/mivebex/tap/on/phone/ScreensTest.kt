/*
 * Drives the app, started through TestHost.start, across its secondary screens: the transaction
 * log with paging, period filter, CSV export and detail, the stopped-transaction list, the menu
 * sheet with settings, help and about, and the warning banners. Each test seeds the database
 * through Koin before the start. It then clicks views and polls with waitFor, which runs the main
 * looper between checks. The helpers read main, so they work only after a test has assigned it.
 * ANDROID_ID is set before each test, and Koin is stopped after it.
 */
package cz.mivebex.tap.on.phone

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import cz.mivebex.tap.on.phone.app.IPreferences
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.display.screens.transactions.TransactionsViewModel
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.receipt.Receipt
import cz.mivebex.print.out.template.processor.PrintLine
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The app's other jobs run from its start (TestHost): transaction log, detail, export, stopped list, menu, settings, help, about, banners. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    companion object {
        // the JVM has no default uncaught-exception handler, which MainApplication's ExceptionHandlingManager wraps
        @JvmStatic @BeforeClass
        fun defaultHandler() {
            // A handler is installed only when none exists, and this one rethrows the exception on
            // the thread that raised it.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Looked up on first use, from the Koin instance of the running test.
     */
    private val database: IDatabaseModule by lazy { KoinJavaComponent.get(IDatabaseModule::class.java) }
    private lateinit var main: MainActivity

    @Before
    fun androidId() {
        // Set before each start. TestHost.secureDevice writes its own id only when none exists, so
        // this one is used.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
    }

    @After
    fun stop() = stopKoin()

    /**
     * Runs up to 300 rounds of idling the main looper and checking, with 20 ms sleeps between
     * them, so at most about 6 seconds of sleeping. The condition is first checked right after the
     * first idle, and the timeout message includes the current screen text.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) { TestHost.idle(); if (condition()) return; Thread.sleep(20) }
        throw AssertionError("timed out waiting for $what\n" + TestHost.screenText(main))
    }

    /**
     * Inserts a SALE in CZK straight into the database, with the same receipt, or null, as both
     * the customer and the merchant receipt.
     */
    private fun add(result: TransactionResultState, amount: Long = 100, available: Long = 0, time: DateTime = DateTime.now(),
                    id: String? = null, receipt: Receipt? = null) = database.insert(Transaction(type = TransactionType.SALE,
        transactionId = id, amount = amount, currency = Currency.CZK, result = result, timestamp = time,
        refundAmountAvailable = available, customerReceipt = receipt, merchantReceipt = receipt))

    /**
     * The last child fragment of the navigation host, taken as the screen currently shown.
     */
    private fun screen(): Fragment = main.supportFragmentManager.findFragmentById(R.id.host_fragment)!!.childFragmentManager.fragments.last()
    private fun destination() = main.findNavController(R.id.host_fragment).currentDestination!!.id
    private fun bottomBar(id: Int) { main.findViewById<BottomNavigationView>(R.id.toolbar_bottom).selectedItemId = id; TestHost.idle() }
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun list(): RecyclerView = screen().requireView().findViewById(R.id.list)
    /**
     * The newest fragment of type T in the current screen's parent fragment manager; this throws
     * when there is none.
     */
    private inline fun <reified T : DialogFragment> sheet(): T =
        screen().parentFragmentManager.fragments.filterIsInstance<T>().last()
    /** The next started activity with [action], skipping those started before (the launcher's permission request). */
    private fun started(action: String): Intent? = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == action }
    /**
     * The dialog's root is either the ListView itself or a group whose second child is the
     * ListView. performItemClick with no view and id 0 still fires the list's item listener at
     * index.
     */
    private fun pick(dialog: DialogFragment, index: Int) {
        val items = dialog.requireView().let { it as? ListView ?: (it as android.view.ViewGroup).getChildAt(1) as ListView }
        items.performItemClick(null, index, 0)
        TestHost.idle()
    }

    @Test
    fun transactionLogPagesFiltersExportsAndOpensTheDetail() {
        val now = DateTime.now()
        val receipt = Receipt((1..15).map { PrintLine("line $it") })
        // Seeds one transaction yesterday at noon for 1000, then 24 of 100 over the last 24
        // minutes (t0 oldest to t23), then the newest of 250, so 26 in all.
        add(TransactionResultState.SUCCESS, amount = 1000, available = 300, time = now.minusDays(1).withTime(12, 0, 0, 0))
        repeat(24) { add(TransactionResultState.SUCCESS, available = 100, time = now.minusMinutes(24 - it), id = "t$it") }
        add(TransactionResultState.SUCCESS, amount = 250, available = 250, time = now, id = "newest", receipt = receipt)
        main = TestHost.start()

        // list: first 20, header count and net balance of all 26; the last row bound loads the rest
        bottomBar(R.id.nav_transaction_log)
        assertNull(main.findViewById<FloatingActionButton>(R.id.actions).imageTintList) // its placeholder, untinted
        waitFor("first page") { list().adapter?.itemCount == 20 }
        assertEquals("26", text(R.id.overview_count_value))
        // The sum of amounts: 1000 + 24 × 100 + 250 = 3650 minor units, shown as 36,50.
        assertEquals("36,50", text(R.id.overview_balance_value))
        list().scrollToPosition(19)
        waitFor("second page") { list().adapter!!.itemCount == 26 }

        // filter: yesterday, then an exact range through the date picker (this month .. today)
        main.findViewById<View>(R.id.action_filter_period).performClick()
        TestHost.idle()
        pick(sheet<DialogFragment>(), 2)
        // Both the list and the header must drop to the one transaction of yesterday noon.
        waitFor("yesterday") { list().adapter!!.itemCount == 1 && text(R.id.overview_count_value) == "1" }
        // backing out of the date picker keeps yesterday, on the next visit too
        main.findViewById<View>(R.id.action_filter_period).performClick()
        TestHost.idle()
        pick(sheet<DialogFragment>(), 5)
        sheet<MaterialDatePicker<*>>().dismiss()
        // Leaving for Sale and coming back rebuilds the log screen, so the kept filter has to
        // survive that.
        bottomBar(R.id.nav_sale)
        bottomBar(R.id.nav_transaction_log)
        waitFor("yesterday kept") { text(R.id.overview_count_label) == app.getString(R.string.transactions_list_transactions_yesterday)
            && text(R.id.overview_count_value) == "1" }
        main.findViewById<View>(R.id.action_filter_period).performClick()
        TestHost.idle()
        pick(sheet<DialogFragment>(), 5)
        val picker = sheet<MaterialDatePicker<*>>()
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        // Yesterday's transaction counts only when yesterday falls in this month; on the 1st the
        // range holds 25.
        val inMonth = if (now.minusDays(1).monthOfYear == now.monthOfYear) 26 else 25
        waitFor("exact range") { text(R.id.overview_count_value) == "$inMonth" }
        assertTrue(text(R.id.overview_count_label).contains(now.toString("dd.MM.yyyy")))

        // export: CSV of the period offered through the FileProvider in a share chooser
        main.findViewById<View>(R.id.action_export).performClick()
        TestHost.idle()
        pick(sheet<DialogFragment>(), 0)
        var chooser: Intent? = null
        // started consumes the started-activity queue, so the chooser is saved the moment it turns
        // up.
        waitFor("share chooser") { started(Intent.ACTION_CHOOSER)?.also { chooser = it } != null }
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${app.packageName}.provider", uri.authority)
        // Expects one line per transaction in the period plus one more.
        assertEquals(inMonth + 1, File(app.getExternalFilesDir(null), "transactions.csv").readLines().size)

        // detail: tap the newest row, copy its id, toggle the receipt
        waitFor("list after export") { list().findViewHolderForAdapterPosition(0) != null }
        list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("detail") { destination() == R.id.nav_transaction_log_detail && main.findViewById<TextView>(R.id.transaction_detail_transaction_id_value)?.text?.toString() == "newest" }
        // The newest transaction's 250 minor units, shown as 2,50.
        assertEquals("2,50", text(R.id.transaction_detail_amount))
        assertNull(main.findViewById<FloatingActionButton>(R.id.action_receipt_share).imageTintList)
        main.findViewById<View>(R.id.transaction_detail_transaction_id_copy).performClick()
        assertEquals("newest", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        val customer = main.findViewById<TextView>(R.id.transaction_detail_customer_receipt_value)
        // The receipt has 15 lines, so the collapsed view at 10 lines clips it. Each tap on the
        // container toggles between 10 lines and unlimited.
        assertEquals(10, customer.maxLines)
        main.findViewById<View>(R.id.transaction_detail_customer_receipt_container).performClick()
        assertEquals(Int.MAX_VALUE, customer.maxLines)
        main.findViewById<View>(R.id.transaction_detail_customer_receipt_container).performClick()
        assertEquals(10, customer.maxLines)
    }

    @Test
    fun loadMoreAskedTwiceAppendsBothPagesInOrder() {
        // Seeds 60 transactions one minute apart, with t59 the newest; that makes three pages of
        // 20.
        repeat(60) { add(TransactionResultState.SUCCESS, time = DateTime.now().minusMinutes(60 - it), id = "t$it") }
        main = TestHost.start()
        bottomBar(R.id.nav_transaction_log)
        waitFor("first page") { list().adapter?.itemCount == 20 }
        val model = ViewModelProvider(main)[TransactionsViewModel::class.java]
        // Two load-more calls back to back, with no looper run between them.
        repeat(2) { model.getItemsInPeriodMore() }
        waitFor("three pages") { list().adapter!!.itemCount == 60 }
        // Newest first, with no page repeated or swapped: t59 down to t0.
        assertEquals((59 downTo 0).map { "t$it" }, model.items.value!!.map { it.transactionId })
    }

    @Test
    fun stoppedBannerOpensTheStoppedListWhereARowIsRemovedAfterConfirming() {
        add(TransactionResultState.SUCCESS)
        // Only the middle one is STOPPED, so the banner shows at start and the stopped list holds
        // one row.
        add(TransactionResultState.STOPPED)
        add(TransactionResultState.SUCCESS)
        main = TestHost.start()
        val banner = main.findViewById<View>(R.id.banner_stopped_transaction)
        assertTrue(banner.isShown)

        banner.performClick()
        waitFor("stopped list") { destination() == R.id.nav_duplicates && list().adapter?.itemCount == 1 }
        // The banner is hidden while the stopped list is on screen.
        assertTrue(!banner.isShown)
        list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button_remove).performClick()
        // Idling lets the confirmation dialog show; the row goes only after its positive button is
        // clicked.
        TestHost.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("row removed") { list().adapter!!.itemCount == 0 }
        // The row is gone from the database too, not only from the list.
        assertEquals(emptyList<Transaction>(), database.getAllByResult(TransactionResultState.STOPPED))

        main.findViewById<View>(R.id.call).performClick()
        assertEquals(Intent.ACTION_DIAL, started(Intent.ACTION_DIAL)?.action)
        main.findViewById<View>(R.id.back).performClick()
        waitFor("sale") { destination() == R.id.nav_sale }
    }

    @Test
    fun menuSheetLeadsToSettingsHelpAndAboutAndTheReferenceSwitchReachesSale() {
        main = TestHost.start()
        // Opens the menu sheet from the bottom bar, runs the item's action, and waits until the
        // destination id equals the item id.
        fun menu(item: Int) {
            bottomBar(R.id.nav_menu)
            val navigation = sheet<DialogFragment>().requireView().findViewById<NavigationView>(R.id.navigation)
            navigation.menu.performIdentifierAction(item, 0)
            waitFor("destination $item") { destination() == item }
        }

        menu(R.id.nav_settings)
        // The click turns the reference switch on; the next line checks that it stored
        // USE_INVOICE_ID as true.
        main.findViewById<View>(R.id.payment_reference_number).performClick()
        assertEquals(true, KoinJavaComponent.get<IPreferences>(IPreferences::class.java).getBoolean(FlavorSpecificConstants.USE_INVOICE_ID))
        bottomBar(R.id.nav_sale)
        waitFor("sale") { destination() == R.id.nav_sale }
        // Keys 1 and 0 enter an amount. With the switch on, submitting leads to the page asking
        // for the invoice id.
        listOf(R.id.btn_key_1, R.id.btn_key_0).forEach { main.findViewById<View>(it).performClick() }
        main.findViewById<View>(R.id.submit).performClick()
        waitFor("reference page") { TestHost.screenText(main).contains(app.getString(R.string.payment_enter_invoice_id)) }

        menu(R.id.nav_help)
        val help = findRecycler(screen().requireView())!!
        // Drains the activities started so far, so each click below is paired with the activity it
        // starts.
        generateSequence { shadowOf(main).nextStartedActivity }.count()
        val opened = (0 until help.adapter!!.itemCount).map { i ->
            help.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            shadowOf(main).nextStartedActivity
        }
        // Expects exactly two help rows: the first views a page, the second dials the contact
        // phone.
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_DIAL), opened.map { it.action })
        assertEquals("tel:${FlavorSpecificConstants.CONTACT_PHONE}", opened[1].data.toString())

        menu(R.id.nav_about)
        assertEquals(app.getString(R.string.about_name), text(R.id.about_name))
        assertTrue(text(R.id.about_version).isNotEmpty())
        val privacy = main.findViewById<TextView>(R.id.about_privacy_policy)
        (privacy.text as Spanned).getSpans(0, privacy.length(), URLSpan::class.java).single().onClick(privacy)
        // The single link in the privacy text opens a page under the flavor's first web address.
        assertTrue(started(Intent.ACTION_VIEW)!!.data.toString().startsWith(FlavorSpecificConstants.WEB_PAGE[0]))
        val licenses = main.findViewById<android.view.ViewGroup>(R.id.about_licenses)
        val header = licenses.getChildAt(0)
        val content = licenses.getChildAt(1)
        // The licenses content stays hidden until its header is clicked.
        assertEquals(View.GONE, content.visibility)
        header.performClick()
        assertEquals(View.VISIBLE, content.visibility)
    }

    /**
     * Depth-first search for the first RecyclerView under view, or null when there is none.
     */
    private fun findRecycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRecycler(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun bannersFollowProcessorLocationAndNetwork() {
        main = TestHost.start()
        val processor = main.findViewById<View>(R.id.banner_payment_processor)
        // The processor banner must hide once the processor is connected.
        waitFor("processor connected") { !processor.isShown }

        val location = main.findViewById<View>(R.id.banner_location_warning)
        // This fix lies outside the app's allowed area, so the banner and its message must show.
        // deliverLocation with no arguments returns to the default fix inside the area.
        TestHost.deliverLocation(48.2082, 16.3738)
        waitFor("outside the area") { location.isShown }
        assertTrue(TestHost.screenText(main).contains(app.getString(R.string.location_outside_allowed_area)))
        TestHost.deliverLocation()
        waitFor("inside again") { !location.isShown }

        val wifi = main.findViewById<View>(R.id.banner_wifi_warning)
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val network = manager.activeNetwork!!
        // Every registered network callback is told the active network is lost, which shows the
        // Wi-Fi banner; onAvailable alone hides it again.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        waitFor("no network") { wifi.isShown }
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        waitFor("network back") { !wifi.isShown }
    }
}
