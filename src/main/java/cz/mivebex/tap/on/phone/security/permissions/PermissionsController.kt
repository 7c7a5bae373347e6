/*
 * Holds a list of permission wrappers and filters it by current grant state or by class.
 */
package cz.mivebex.tap.on.phone.security.permissions

class PermissionsController(
    val permissions: List<PermissionBase>
) {
    fun denied() =
        permissions.filter { permission ->
            permission.isGranted.not()
        }

    fun granted() =
        permissions.filter { permission ->
            permission.isGranted
        }

    /**
     * Throws NoSuchElementException when nothing matches; a base class matches its subclasses, and
     * the first match wins.
     */
    fun get(clazz: Class<*>): PermissionBase =
        permissions.first { permission ->
            clazz.isInstance(permission)
        }
}
