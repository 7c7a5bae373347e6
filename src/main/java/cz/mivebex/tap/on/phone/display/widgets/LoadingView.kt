package cz.mivebex.tap.on.phone.display.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import cz.mivebex.tap.on.phone.R

/**
 * A subclass may pass its own layout, which must still contain a ProgressBar with the id progress.
 */
open class LoadingView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        layout: Int = R.layout.widget_loading
) : LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private lateinit var vProgress: ProgressBar

    /**
     * Maximum alpha of the overlay, so content behind stays faintly visible at 0.8.
     */
    private var opacity: Float = 0.8f

    init {

        //Inflate View
        LayoutInflater.from(context)
                .inflate(layout, this)

        //On init hide view
        visibility = GONE

        //Do not allow to interact
        isClickable = false

        //Bind
        vProgress = findViewById(R.id.progress)

        //Set indeterminate drawable color
        vProgress.indeterminateDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)

        //Set Background Color
        super.setBackgroundColor(
                Color.TRANSPARENT
        )
    }

    /**
     * Show animated loading view
     */
    open fun show() {

        if (!isVisible() || !isClickable) {

            //Drop a running fade out so its end does not hide the view
            this.animation?.setAnimationListener(null)

            //Create alpha animation
            val animation = AlphaAnimation(0f, opacity)
            animation.duration = 500
            // Keeps the view at the opacity value after the fade in instead of returning to full
            // alpha.
            animation.fillAfter = true

            //Set visibility
            visibility = VISIBLE

            //No listener
            animation.setAnimationListener(null)

            //Run opacity animation
            startAnimation(animation)

            //Allow to interact
            isClickable = true

        }

    }

    /**
     * Hide animated loading view
     */
    open fun hide() {
        // Visibility stays VISIBLE until the fade out ends, so this check still passes while the
        // view is fading.
        if (isVisible()) {

            //Create alpha animation
            val animation = AlphaAnimation(opacity, 0f)
            animation.duration = 500
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // GONE is set only when the fade finishes, so the view stays in place during
                    // the animation.
                    visibility = GONE
                }
            })

            //Run opacity animation
            startAnimation(animation)

            //Do not allow to interact
            isClickable = false

        }
    }

    /**
     * Is visible
     */
    fun isVisible(): Boolean {
        return visibility == VISIBLE
    }
}
