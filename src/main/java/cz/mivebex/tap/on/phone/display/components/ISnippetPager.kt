package cz.mivebex.tap.on.phone.display.components

/**
 * Interface to be used with [SnippetFragment] if managing menu items actions.
 */
interface ISnippetPager {

    /**
     * Called from [SnippetPager] every time a component is selected either by swipe left/right or by menu items.
     */
    fun onSelected()

    /**
     * Called from [SnippetPager] every time a component is NOT selected anymore, either by swipe left/right or by menu items.
     */
    fun onUnSelected() {}
}
