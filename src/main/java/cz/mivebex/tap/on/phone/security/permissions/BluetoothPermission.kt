package cz.mivebex.tap.on.phone.security.permissions

import android.Manifest
import android.content.Context
import android.os.Build

/**
 * From S onward BLUETOOTH_CONNECT is checked; earlier releases check BLUETOOTH.
 */
class BluetoothPermission(
    context: Context
) : PermissionBase(
    context,
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        Manifest.permission.BLUETOOTH_CONNECT
    } else {
        Manifest.permission.BLUETOOTH
    }
)
