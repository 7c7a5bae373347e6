/*
 * Keeps at most one toast from this object on screen: each show cancels the toast stored by the
 * previous call, then creates, stores and shows a new one.
 */
package cz.mivebex.tap.on.phone.display.components

import android.content.Context
import android.widget.Toast

object SingleToast {
    private var toast: Toast? = null

    fun show(context: Context?, text: String, duration: Int) {
        cancelPrevious()
        toast = Toast.makeText(context, text, duration)
        toast!!.show()
    }

    fun show(context: Context?, textResId: Int, duration: Int) {
        cancelPrevious()
        toast = Toast.makeText(context, textResId, duration)
        toast!!.show()
    }

    private fun cancelPrevious() {
        if (toast != null) {
            toast?.cancel()
        }
    }
}
