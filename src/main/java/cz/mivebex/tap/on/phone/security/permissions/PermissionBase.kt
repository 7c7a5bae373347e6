/*
 * Checks one Android permission, named by identifier, against the stored context; subclasses may
 * override either check.
 */
package cz.mivebex.tap.on.phone.security.permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class PermissionBase(
    val context: Context,
    val identifier: String
) : IPermission {
    protected val LOGGER: Logger = LoggerFactory.getLogger(javaClass.name)

    override val isGranted: Boolean
        get() = ContextCompat.checkSelfPermission(
            context,
            identifier
        ) == PackageManager.PERMISSION_GRANTED

    override val isNeverAskAgain: Boolean
        get() = if (Build.VERSION.SDK_INT >= 23 && context is FragmentActivity) {
            !context.shouldShowRequestPermissionRationale(identifier)
        } else {
            false
        }
}
