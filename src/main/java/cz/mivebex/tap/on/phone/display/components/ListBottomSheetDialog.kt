/*
 * Shows a bottom sheet with a title row above a tappable list of strings, built in code rather
 * than from a layout. The caller's init callback runs after the view exists and sets the title,
 * the items and a click listener. Each click passes the row position to the listener, and the
 * sheet closes when the listener returns true.
 */
package cz.mivebex.tap.on.phone.display.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.slf4j.LoggerFactory

open class ListBottomSheetDialog(
    private var init: (ListBottomSheetDialog) -> Unit = {}
) : BottomSheetDialogFragment() {

    private lateinit var list: ListView
    private lateinit var title: TextView
    // This receives the clicked position. Returning true dismisses the sheet. The default returns
    // true, so any click closes it until a listener is set.
    private var onItemClickListener: (Int) -> Boolean = { true }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val layout = LinearLayout(requireContext())
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.orientation = LinearLayout.VERTICAL

        // The platform select_dialog_item layout has a TextView as its root, so the cast gives the
        // title a dialog-item look.
        title = layoutInflater.inflate(android.R.layout.select_dialog_item, layout, false) as TextView
        layout.addView(title)

        list = ListView(requireContext())
        // A divider height of zero draws the rows without separators.
        list.dividerHeight = 0
        list.setOnItemClickListener { _, _, position, _ ->
            if (onItemClickListener(position)) {
                dismiss()
            }
        }
        layout.addView(list)

        LOGGER.debug("Dialog view created")

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(this)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setItems(items: List<String>) {
        // Positions follow the order of items, so position 2 passed to the click listener means
        // items[2]. Both list and requireContext need the view to exist and the fragment to be
        // attached.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, android.R.id.text1, items.toTypedArray())
    }

    fun setOnItemClickListener(listener: (Int) -> Boolean) {
        this.onItemClickListener = listener
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(ListBottomSheetDialog::class.java)
    }
}
