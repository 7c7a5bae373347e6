/*
 * Reports whether the payment launcher package named in the flavor constants is installed, using a
 * Context that is injected lazily from Koin on first use.
 */
package cz.mivebex.tap.on.phone.app

import android.content.Context
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.utils.isPackageInstalled
import org.koin.java.KoinJavaComponent.inject

class PaymentAppChecker: IPaymentAppChecker {

    private val context: Context by inject(Context::class.java)

    override fun isInstalled(): Boolean {
        return context.isPackageInstalled(FlavorSpecificConstants.PAYMENT_LAUNCHER_PACKAGE_PROD)
    }
}
