/*
 * Reports one permission's grant state and its never-ask-again flag.
 */
package cz.mivebex.tap.on.phone.security.permissions

interface IPermission {
    val isGranted: Boolean
    val isNeverAskAgain: Boolean
}
