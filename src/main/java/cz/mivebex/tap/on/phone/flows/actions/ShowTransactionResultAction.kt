/*
 * Waits on the blocking result dialog and then continues the flow whatever the dialog returns. The
 * processed check is a constructor lambda that defaults to true.
 */
package cz.mivebex.tap.on.phone.flows.actions

import cz.mivebex.tap.on.phone.app.flowengine.ActionResult
import cz.mivebex.tap.on.phone.app.flowengine.BaseAction
import cz.mivebex.tap.on.phone.display.DialogType
import cz.mivebex.tap.on.phone.display.IDisplayModule

import org.koin.java.KoinJavaComponent.inject

class ShowTransactionResultAction (
    private val processedCheck: () -> Boolean = { true }
) : BaseAction()
{
    private val displayModule: IDisplayModule by inject(IDisplayModule::class.java)

    override val isProcessed: () -> Boolean get() = processedCheck

    override fun process(): ActionResult {
        displayModule.blockingShow(DialogType.RESULT)
        return ActionResult.CONTINUE
    }
}
