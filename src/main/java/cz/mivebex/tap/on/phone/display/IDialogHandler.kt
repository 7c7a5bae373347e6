package cz.mivebex.tap.on.phone.display

import io.reactivex.rxjava3.subjects.SingleSubject

/**
 * A dialog handler, which is free from any context (may be living even without activity)
 */
interface IDialogHandler {

    /**
     * Show dialog with message corresponding to specified dialog type and block the thread until the
     * user, an operation or a timeout will not confirm this action.
     *
     * @param dialogType type of dialog
     * @param subject subject of blocked result
     */
    fun blockingShow(dialogType: DialogType, subject : SingleSubject<Int>)

    /**
     * Show dialog with message corresponding to specified dialog type - it will show error, or should show some waiting view or
     * anything like that. This action is not blocking anything, but may be closed be followed operation (not essential by user)
     *
     * @param dialogType type of dialog
     */
    fun show(dialogType: DialogType)

    /**
     * Show selection dialog and notify when interaction is done on the activity side
     *
     * @param selection selection type
     * @param subject an observer of selection subject
     */
    fun show(selection : SelectionType, subject : SingleSubject<Int>)

    /**
     * Hide dialog or loading view. It is mainly for loading view, hide all
     *
     * @param dialogType type of dialog
     */
    fun hide(dialogType: DialogType)

}
