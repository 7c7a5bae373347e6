/*
 * Selection dialogs; adding a value forces a new branch in FragmentDialogHandler's exhaustive
 * when.
 */
package cz.mivebex.tap.on.phone.display

enum class SelectionType {

    PENDING,
    SUPPORT_RESULT,
    STOP_RESULT

}
