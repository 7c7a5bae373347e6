/*
 * Supplies no-op admin hooks: both functions return Unit and ignore their arguments, and
 * isAdminModeActive always reads false.
 */
package cz.mivebex.tap.on.phone

import android.view.View
import androidx.fragment.app.Fragment
import cz.mivebex.tap.on.phone.display.screens.AboutFragment
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentViewModel

fun bindAdminActionButton(activity: Fragment, view: View, viewModel: PaymentViewModel) = Unit

fun onVersionViewClicked(fragment: AboutFragment) = Unit

val isAdminModeActive: Boolean
    get() = false
