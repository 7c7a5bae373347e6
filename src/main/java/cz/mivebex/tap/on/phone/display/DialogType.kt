/*
 * Enumerates the kinds of dialog the display module shows or hides.
 */
package cz.mivebex.tap.on.phone.display

enum class DialogType {
    RESULT,
    ERROR,
    LOADING,
    WAITING,
    TIMEOUT,
    BUSY,
}
