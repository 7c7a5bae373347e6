package cz.mivebex.tap.on.phone

import android.Manifest
import android.provider.Settings
import android.view.View
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start as a phone runs it: MainApplication, LauncherActivity, then MainActivity (TestHost gives the host's part). */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun LauncherActivity.shows(id: Int) = findViewById<View>(id)?.isShown == true

    @Test
    fun startReachesTheSaleScreenWithNoWarningBanner() {
        val main = TestHost.start()
        assertEquals(R.id.nav_sale, main.findNavController(R.id.host_fragment).currentDestination?.id)
        assertTrue(TestHost.screenText(main).contains(main.getString(R.string.payment_enter_amount)))
        // network up, location inside the country, payment app bound and operational, nothing pending
        listOf(R.id.banner_wifi_warning, R.id.banner_location_warning, R.id.banner_payment_processor,
            R.id.banner_pending_transaction, R.id.banner_stopped_transaction)
            .forEach { assertFalse(main.resources.getResourceEntryName(it), main.findViewById<View>(it).isShown) }
    }

    @Test
    fun launcherStopsAtTheSnippetOfWhatIsMissing() {
        // the user cancels the authentication prompt: the authentication snippet offers another try
        val unauthenticated = TestHost.launch(authenticate = false) as LauncherActivity
        assertTrue(unauthenticated.shows(R.id.authentication_required_again))
        assertFalse(unauthenticated.shows(R.id.authentication_required_enable) || unauthenticated.shows(R.id.location_required_text))
        unauthenticated.finish()

        // the user denies location: the location snippet asks for the permission again
        val noLocation = TestHost.launch(locationGranted = false) as LauncherActivity
        assertTrue(noLocation.shows(R.id.location_required_text) && noLocation.shows(R.id.location_required_permission))
        assertFalse(noLocation.shows(R.id.authentication_required_text))

        // after one "Deny" its button asks again; after "Deny and don't ask again" it opens the app's settings
        val location = Manifest.permission.ACCESS_FINE_LOCATION
        val launcher = shadowOf(noLocation)
        val denied = launcher.lastRequestedPermission
        shadowOf(noLocation.packageManager).setShouldShowRequestPermissionRationale(location, true)
        noLocation.findViewById<View>(R.id.location_required_permission).performClick()
        assertTrue(launcher.lastRequestedPermission !== denied && location in launcher.lastRequestedPermission.requestedPermissions)
        shadowOf(noLocation.packageManager).setShouldShowRequestPermissionRationale(location, false)
        noLocation.findViewById<View>(R.id.location_required_permission).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, generateSequence { launcher.nextStartedActivity }.last().action)
    }
}
