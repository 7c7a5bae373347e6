/*
 * Extension helpers that open a BottomSheetDialog fully expanded, either locked and optionally
 * sized to a fraction of screen height, or draggable and dismissed when dragged down.
 */
package cz.mivebex.tap.on.phone.display

import android.content.res.Resources
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import cz.mivebex.tap.on.phone.R

fun BottomSheetDialog.setExpandedFixed(heightPercents: Float = 0F) {
    // When the dialog has no sheet view, both helpers leave it unchanged.
    val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
    if (bottomSheet != null) {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // A zero peek height leaves no collapsed stop between expanded and hidden.
        behavior.peekHeight = 0
        behavior.isDraggable = false
        // a zero value keeps the sheet's own height
        if (heightPercents != 0F) {
            // heightPercents is a fraction of the whole display height, so 0.5 on a 2000-pixel
            // screen gives 1000 pixels.
            val dialogHeight = (Resources.getSystem().displayMetrics.heightPixels * heightPercents).toInt()
            bottomSheet.layoutParams.height = dialogHeight
            bottomSheet.requestLayout()
        }
    }
}

fun BottomSheetDialog.setExpandedDraggable() {
    val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
    if (bottomSheet != null) {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = 0
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            // dismiss once the sheet has been dragged all the way down
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset <= 0) this@setExpandedDraggable.dismiss()
            }
        })
    }
}
