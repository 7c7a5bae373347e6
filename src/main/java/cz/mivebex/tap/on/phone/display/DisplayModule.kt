/*
 * Forwards dialog requests to an injected IDialogHandler, running each handler call on the main
 * thread in a new coroutine. acceptDialogHandler must come first, since the handler is lateinit.
 * show and hide return at once, while blockingShow and select wait for the handler to emit an Int.
 */
package cz.mivebex.tap.on.phone.display

import io.reactivex.rxjava3.subjects.SingleSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DisplayModule : IDisplayModule {
    private lateinit var dialogHandler: IDialogHandler

    override fun acceptDialogHandler(dialogHandler: IDialogHandler) {
        this.dialogHandler = dialogHandler
    }

    override fun show(dialogType: DialogType) {
        CoroutineScope(Dispatchers.Main).launch {
            dialogHandler.show(dialogType)
        }
    }

    override fun blockingShow(dialogType: DialogType): Int {
        val blocker = SingleSubject.create<Int>()
        CoroutineScope(Dispatchers.Main).launch {
            dialogHandler.blockingShow(dialogType, blocker)
        }
        // Call this from a background thread, because it waits for a coroutine dispatched to the
        // main thread.
        return blocker.blockingGet()
    }

    override fun select(selection: SelectionType): Int {
        val blocker = SingleSubject.create<Int>()
        CoroutineScope(Dispatchers.Main).launch {
            dialogHandler.show(selection, blocker)
        }
        return blocker.blockingGet()
    }

    override fun hide(dialogType: DialogType) {
        CoroutineScope(Dispatchers.Main).launch {
            dialogHandler.hide(dialogType)
        }
    }

}
