/*
 * Routes screen changes through one FragmentActivity stored in a companion field, so every
 * instance shares it and setMainNavigation must run before any navigation. If no activity was set,
 * navigate(Fragment) throws a NullPointerException, while navigate(Int) does nothing.
 */
package cz.mivebex.tap.on.phone.display.screens

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import cz.mivebex.tap.on.phone.R

class MainNavigationManager {

    companion object {
        var mainNavigationActivity: FragmentActivity? = null
    }

    fun setMainNavigation(mainNavigationActivity: FragmentActivity) {
        MainNavigationManager.mainNavigationActivity = mainNavigationActivity
    }

    fun navigate(fragment: Fragment) {
        val fragmentTransaction = mainNavigationActivity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.host_fragment, fragment)
        // The back stack entry lets Back return to the replaced screen; commitAllowingStateLoss
        // still commits after the activity has saved its state, where commit would throw.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun navigate(tag: Int) {
        mainNavigationActivity?.apply {
            val navCon = findNavController(R.id.host_fragment)
            navCon.navigate(tag)
        }
    }
}
