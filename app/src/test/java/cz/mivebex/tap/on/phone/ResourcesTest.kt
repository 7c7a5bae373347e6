package cz.mivebex.tap.on.phone

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentDuplicatesBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's resources as the code reads them: the navigation graph, format strings, a binding over its layout. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java)
        .create().get().apply { setTheme(R.style.AppTheme_NoActionBar) }

    @Test
    fun navigationGraphHasEveryDestinationTheCodeNavigatesToAndTheGlobalRefundAction() {
        val provider = NavigatorProvider().apply {
            addNavigator(NavGraphNavigator(this))
            addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, android.R.id.content))
            addNavigator(DialogFragmentNavigator(activity, activity.supportFragmentManager))
        }
        val graph = NavInflater(activity, provider).inflate(R.xml.navigation_schema)

        assertEquals(R.id.navigation_schema, graph.id)
        assertEquals(R.id.nav_sale, graph.startDestination)
        listOf(R.id.nav_sale, R.id.nav_reversal, R.id.nav_transaction_log, R.id.nav_transaction_log_detail,
            R.id.nav_duplicates, R.id.nav_menu).forEach { assertNotNull(graph.findNode(it)) }
        assertTrue(graph.findNode(R.id.nav_menu) is DialogFragmentNavigator.Destination)

        val refund = NavigationSchemaDirections.actionReferencedRefund("trx-1", "0042")
        val action = graph.getAction(refund.actionId)!!
        val target = graph.findNode(action.destinationId) as FragmentNavigator.Destination
        assertTrue(target.className.endsWith(".RefundFragment"))
        assertEquals(setOf("referencedTrxId", "referencedTrxSTAN"), target.arguments.keys)
        assertEquals("0042", refund.arguments.getString("referencedTrxSTAN"))
    }

    @Test
    fun formatStringsTakeTheCallersArgumentsAndRawStringsKeepTheirPlaceholders() {
        assertEquals("Attempt 3 of 10", String.format(activity.getString(R.string.transaction_waiting_attempt), 3, 10))
        assertTrue(activity.getString(R.string.transaction_busy_timeout).format(5L).contains("5"))
        assertTrue(activity.getString(R.string.launcher_preparation_title, activity.getString(R.string.app_name))
            .contains(activity.getString(R.string.app_name)))
        assertTrue(activity.getString(R.string.transactions_list_transactions_exact_date).contains("%s"))
        val html = activity.getString(R.string.html)
        assertTrue(html.startsWith("<html>") && html.contains("{content}"))
        assertEquals(false, activity.resources.getBoolean(R.bool.isNightTheme))
    }

    @Test
    fun handWrittenBindingFindsTheViewsOfItsLayout() {
        val binding = FragmentPaymentDuplicatesBinding.inflate(activity.layoutInflater)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(binding.contentContainer.findViewById<android.view.View>(R.id.list) === binding.list)
    }
}
