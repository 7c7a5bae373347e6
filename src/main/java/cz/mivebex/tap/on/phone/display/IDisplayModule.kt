package cz.mivebex.tap.on.phone.display

interface IDisplayModule {

    /**
     * Supplies the handler that shows the dialogs. FragmentDialogHandler needs its fragment and
     * loading views registered first.
     */
    fun acceptDialogHandler(dialogHandler : cz.mivebex.tap.on.phone.display.IDialogHandler)

    /**
     * blocking show of action (this method will block your thread, until the action is not confirmed)
     *
     * @param dialogType type of dialog which should be shown and reported
     */
    fun blockingShow(dialogType: DialogType) : Int

    /**
     * Show dialog with result of some payment action - waiting, error or receipt - based of into about action type.
     */
    fun show(dialogType : DialogType)

    /**
     * Show selection dialog
     *
     * @param selection type of selection
     */
    fun select(selection : SelectionType) : Int

    /**
     * Hide dialog, may be loading view or another.
     *
     * @param dialogType type of dialog which should be closed
     */
    fun hide(dialogType: DialogType)

}
