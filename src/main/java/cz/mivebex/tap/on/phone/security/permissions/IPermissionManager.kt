/*
 * Requests several permissions with a completion callback, or checks one.
 */
package cz.mivebex.tap.on.phone.security.permissions

interface IPermissionManager {
    fun require(permissions: Array<String>, onDone: () -> Unit)

    fun isGranted(permission: String): Boolean
}
