/*
 * Wraps the notification-posting permission and separately reports whether the app's notifications
 * are switched on in system settings.
 */
package cz.mivebex.tap.on.phone.security.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context

import androidx.core.app.NotificationManagerCompat

/**
 * Silences lint about the POST_NOTIFICATIONS constant being newer than some supported releases.
 */
@SuppressLint("InlinedApi")
class NotificationsPermission(
    context: Context
) : PermissionBase(
    context,
    Manifest.permission.POST_NOTIFICATIONS
) {

    /**
     * Indicates whether notifications are generally enabled.
     */
    val isEnabled: Boolean
        get() = NotificationManagerCompat
            .from(context)
            .areNotificationsEnabled()
}
