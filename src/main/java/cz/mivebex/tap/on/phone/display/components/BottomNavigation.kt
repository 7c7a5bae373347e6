/*
 * Connects the activity's bottom navigation view to the navigation controller of its host
 * fragment, so that tapping a menu item navigates to the matching destination. It also offers show
 * and hide, menu item lookup, and action bar setup. The constructor looks up host_fragment and
 * toolbar_bottom immediately, so it must run after the activity's content view contains both.
 */
package cz.mivebex.tap.on.phone.display.components

import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.mivebex.tap.on.phone.R

/**
 * Utility class for simplified bottom view manipulation including view visibility (show/hide).
 * It also handles menu item selection and application of [AppBarConfiguration] to a fragment attached notion.
 */
class BottomNavigation(val context: FragmentActivity) {

    private var controller: NavController
    private var navigation: BottomNavigationView

    init {
        controller = context.findNavController(R.id.host_fragment)
        // If the view is missing or is not a BottomNavigationView, this cast throws during
        // construction.
        navigation = context.findViewById<View>(R.id.toolbar_bottom) as BottomNavigationView
        navigation.setupWithNavController(controller)
    }

    fun getMenuItem(id: Int): MenuItem {
        return navigation.menu.findItem(id)
    }

    fun show() {
        navigation.visibility = View.VISIBLE
    }

    fun hide() {
        // GONE, unlike INVISIBLE, also removes the bar's space from the layout, so the content
        // above can use it.
        navigation.visibility = View.GONE
    }

    fun setUpActionBar() {
        val configuration = AppBarConfiguration.Builder(navigationItems).build()
        // The four navigationItems destinations are treated as top-level, so the action bar shows
        // no Up arrow on them. This requires the activity to be an AppCompatActivity, or the cast
        // throws.
        NavigationUI.setupActionBarWithNavController(context as AppCompatActivity, controller, configuration)
    }

    companion object {

        val navigationItems = setOf(R.id.nav_sale, R.id.nav_reversal, R.id.nav_transaction_log, R.id.nav_menu)
    }
}
