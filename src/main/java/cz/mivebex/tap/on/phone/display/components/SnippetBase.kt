package cz.mivebex.tap.on.phone.display.components

import android.view.View

/**
 * One page of a [SnippetsPager], wrapping its root view. Pages that react to selection also
 * implement [ISnippetPager].
 */
open class SnippetBase(val view: View) {

    fun setVisibility(visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun show() {
        setVisibility(true)
    }

    fun hide() {
        setVisibility(false)
    }
}
