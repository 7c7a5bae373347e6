/*
 * Loading view that reveals an extra text line once it has stayed shown for SHOW_DELAY
 * milliseconds (20 s). A coroutine on the main dispatcher does the waiting, and hide or detaching
 * cancels it.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.display.widgets.LoadingView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PaymentLoadingDialog : LoadingView {

    private var job : Job? = null
    /**
     * Assigned in show, so hide expects show to have run first.
     */
    private lateinit var textView : TextView

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr, R.layout.component_payment_loading)

    constructor(
        context: Context
    ) : this(context, null, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    companion object {
        const val SHOW_DELAY = 20000L
    }

    override fun show() {
        super.show()

        textView = findViewById(R.id.text)
        textView.visibility = View.GONE
        // Cancelling the earlier job restarts the 20 s countdown on each show, so an older timer
        // cannot reveal the text early.
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(SHOW_DELAY)
            textView.visibility = View.VISIBLE
        }
    }

    override fun hide() {
        super.hide()
        if(job != null){
            job?.cancel()
        }

        textView.visibility = View.GONE
    }

    /**
     * The coroutine scope is not tied to any lifecycle, so cancelling here stops the job from
     * touching the view after it leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if(job != null){
            job?.cancel()
        }
    }
}
