/*
 * Holds snippets in insertion order inside one FrameLayout and shows one at a time by setting each
 * snippet's visibility. selectedIndex tracks the current snippet. select() picks by class and
 * tells ISnippetPager snippets when they lose or gain selection. selectPrevious, selectNext and
 * isLast work by list position.
 */
package cz.mivebex.tap.on.phone.display.components

import android.widget.FrameLayout

class SnippetsPager(private val container: FrameLayout) {

    private val items = mutableListOf<SnippetBase>()
    private var selectedIndex: Int = 0

    fun insert(snippet: SnippetBase) {
        items.add(snippet)
        // addView is skipped when the view is already a child of container, but the snippet is
        // still added to items.
        if (container.indexOfChild(snippet.view) == -1) {
            container.addView(snippet.view)
        }
    }

    fun insert(snippets: List<SnippetBase>) {
        for (s in snippets) {
            insert(s)
        }
    }

    /**
     * selectedIndex is left unchanged here, unless it would point past the remaining items.
     */
    fun remove(snippet: SnippetBase) {
        items.remove(snippet)
        container.removeView(snippet.view)
        // With 3 items and index 2, removing one makes the index 1; with no items left it becomes
        // 0.
        selectedIndex = selectedIndex.coerceAtMost(maxOf(items.size - 1, 0))
    }

    fun clear() {
        items.clear()
        container.removeAllViews()
        selectedIndex = 0
    }


    @Suppress("UNCHECKED_CAST")
    fun <T> get(snippet: Class<*>): T {
        // first throws NoSuchElementException when nothing matches; the cast is unchecked, so a
        // wrong T fails only at the caller.
        return items.first { snippet.isInstance(it) } as T
    }

    fun has(snippet: Class<*>): Boolean {
        return items.any { snippet.isInstance(it) }
    }


    /**
     * The old selection is notified first. Then each item is shown only if it matches the class.
     * selectedIndex moves only to a matching ISnippetPager; if several match, the last one wins.
     */
    fun select(snippet: Class<*>) {
        if (items.isNotEmpty() && items[selectedIndex] is ISnippetPager) {
            (items[selectedIndex] as ISnippetPager).onUnSelected()
        }
        items.forEach {
            it.setVisibility(snippet.isInstance(it))
            if (snippet.isInstance(it) && it is ISnippetPager) {
                it.onSelected()
                selectedIndex = items.indexOf(it)
            }
        }
    }

    fun selectPrevious() {
        if (selectedIndex - 1 >= 0) {
            select(items[selectedIndex - 1].javaClass)
        }
    }

    fun selectNext() {
        if (selectedIndex + 1 < items.size) {
            select(items[selectedIndex + 1].javaClass)
        }
    }

    /**
     * An empty pager is never on its last item.
     */
    fun isLast(): Boolean {
        return if (items.isNotEmpty()) {
            (items.size - 1) == selectedIndex
        } else {
            false
        }
    }
}
