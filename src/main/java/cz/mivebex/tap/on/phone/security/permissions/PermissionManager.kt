package cz.mivebex.tap.on.phone.security.permissions

import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Provides a way to request for permissions.
 */
class PermissionManager(
    private val context: Context,
    private val fragment: Fragment? = null,
    private val activity: FragmentActivity? = null
) : IPermissionManager {

    /**
     * The callback that is called after permissions result arrives.
     */
    private var onRequireDone: () -> Unit = {}

    /**
     * Writes down the result of permissions request. Do not perform any rough actions inside the lambda expression as
     * it is executed on the main thread.
     */
    private var launcher: ActivityResultLauncher<Array<String>>? = null

    /**
     * androidx requires registerForActivityResult before the caller reaches STARTED, otherwise it
     * throws. The manager must therefore be created early, e.g. as a field or in onCreate.
     */
    init {
        // activity wins over fragment, then the context itself if it can register. With none,
        // launcher stays null and require cannot show a dialog.
        val activityResultCaller = when {
            activity != null -> activity
            fragment != null -> fragment
            context is ActivityResultCaller -> context
            else -> null
        }
        if (activityResultCaller != null) {
            launcher = activityResultCaller.registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { permissions ->
                if (permissions.isEmpty()) {
                    // The contract returns an empty map when the request is cancelled or returns
                    // no data. The callback still runs so the caller is not left waiting.
                    onRequireDone()
                } else {
                    // handle() invokes the callback itself.
                    handle(permissions.entries)
                }
            }
        } else {
            LOGGER.debug("ActivityResultCaller instance is not available. This will disable functionality of requiring permissions.")
        }
    }

    /**
     * Initializes permissions control for an activity.
     *
     * @param activity The hosting activity.
     */
    constructor(activity: FragmentActivity) : this(activity, null, activity)

    /**
     * Initializes permissions control for a fragment.
     */
    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment, null)

    /**
     * Request for permissions.
     *
     * @param permissions List of required permissions.
     * @param onDone Callback which is called when request is performed.
     */
    override fun require(permissions: Array<String>, onDone: () -> Unit) {
        LOGGER.info("Permission ${permissions.joinToString()} check.")

        // Only one callback is kept. A second require before the first result arrives replaces it,
        // so the first onDone never runs.
        onRequireDone = onDone

        // Collect the permissions that are not granted yet.
        val permissionsList = mutableListOf<String>()
        // Already-granted permissions are dropped, so the system dialog shows only the missing
        // ones.
        permissions.forEach { permission ->
            if (!isGranted(permission)) {
                permissionsList.add(permission)
            }
        }
        if (permissionsList.isEmpty()) {
            LOGGER.info("Permission ${permissions.joinToString()} already granted.")
            // Runs synchronously, with no dialog and no launcher needed.
            onRequireDone()
        } else {
            LOGGER.info("Permissions ${permissionsList.joinToString()} are to be requested.")
            // Without a launcher only an error is logged; onDone is not called.
            launcher?.launch(permissionsList.toTypedArray())
                ?: LOGGER.error("Unable to request permissions. ActivityResultCaller instance is not available.")
        }
    }

    /**
     * Request for a permission.
     *
     * @param permission Required permission.
     * @param onDone Callback which is called when request is performed.
     */
    fun require(permission: PermissionBase, onDone: () -> Unit) =
        this.require(
            arrayOf(
                permission.identifier
            ),
            onDone
        )

    /**
     * Returns true if the permission is granted.
     */
    override fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Permissions request result handler.
     *
     * @param results Set of permissions mapped with their result as they were assigned by user. True if the permission
     *                is granted. False otherwise.
     */
    private fun handle(results: Set<Map.Entry<String, Boolean>>) {
        // The results are only logged. onDone runs whether each permission was granted or denied,
        // so callers must re-check isGranted.
        results.forEach { entry ->
            val permission = entry.key
            if (entry.value) {
                LOGGER.info("Permission $permission granted.")
            } else {
                LOGGER.info("Permission $permission not granted.")
            }
        }
        onRequireDone()
    }

    /**
     * A fixed logger name, shared by all instances.
     */
    companion object {
        /**
         * Logger.
         */
        private val LOGGER: Logger = LoggerFactory.getLogger("PermissionManager")
    }
}
