/*
 * Shows a banner row with an icon and a message, inflated from a layout and styled first from
 * theme attributes and then from XML attributes, which replace the theme's values only where they
 * are given. show and hide fade the view in and out and keep a private flag, so a second call of
 * the same kind does nothing. The flag changes at the call, while hide sets the view gone only
 * when its fade ends.
 */
package cz.mivebex.tap.on.phone.display.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.mivebex.tap.on.phone.R

class BannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var viewIcon: ImageView
    private lateinit var viewMessage: TextView

    /**
     * Tracks whether the banner was last shown or hidden; it flips when show or hide is called,
     * not when the fade finishes.
     */
    private var isVisible: Boolean = false //state

    init {

        //inflate view
        LayoutInflater.from(context)
                .inflate(R.layout.widget_banner, this)

        // A banner declared gone starts hidden, so the first show fades it in; any other
        // visibility counts as already shown.
        isVisible = visibility != View.GONE

        viewIcon = findViewById(R.id.icon)
        viewMessage = findViewById(R.id.message)

        //attach theme atributtes
        val backgroundValue = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.background, backgroundValue, true)) {
            setBackgroundColor(backgroundValue.data)
        }

        val textIconId = TypedValue()
        if (context.theme.resolveAttribute(R.attr.icon, textIconId, true)) {
            setIcon(textIconId.resourceId)
        }

        val textIconColorValue = TypedValue()
        if (viewIcon.drawable != null && context.theme.resolveAttribute(R.attr.icon_color, textIconColorValue, true)) {
            setIconColor(textIconColorValue.resourceId)
        }

        //attach custom attrs from xml
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.BannerView, defStyleAttr, 0)

            try {
                // -1 marks an absent attribute; the setters ignore ids not above zero and
                // setMessage ignores null, so missing XML values keep the icon and colors taken
                // from the theme.
                setIcon(a.getResourceId(R.styleable.BannerView_icon, -1))
                setIconColor(a.getResourceId(R.styleable.BannerView_icon_color, -1))
                setMessage(a.getString(R.styleable.BannerView_text_message))
                setMessageColor(a.getResourceId(R.styleable.BannerView_text_message_color, -1))
            } finally {
                a.recycle()
            }
        }
    }

    fun setIcon(resDrawableId: Int) {
        if (resDrawableId > 0)
            viewIcon.setImageDrawable(ContextCompat.getDrawable(context, resDrawableId))
    }

    fun setIconColor(resColorId: Int) {
        if (viewIcon.drawable != null && resColorId > 0)
            viewIcon.drawable.setTint(ContextCompat.getColor(context, resColorId))
    }

    fun setMessage(message: String?) {
        if (message != null) viewMessage.text = message
    }

    fun setMessageColor(resColorId: Int) {
        if (resColorId > 0) viewMessage.setTextColor(ContextCompat.getColor(context, resColorId))
    }

    fun show() {

        if (!isVisible) {

            val animation = AlphaAnimation(0f, 1f)
            // fillAfter keeps the final alpha once the 500 ms fade ends, so a shown banner stays
            // fully opaque.
            animation.duration = 500
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // Also set before the animation is started, since a gone view never runs the
                    // fade in.
                    visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                }
            })
            visibility = View.VISIBLE
            startAnimation(animation)
            // The banner takes clicks only while it counts as shown; hide clears this at once.
            isClickable = true
            isVisible = true

        }
    }

    fun hide() {

        if (isVisible) {

            val animation = AlphaAnimation(1f, 0f)
            animation.duration = 500
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // The view is set gone only after the fade out, so it stays laid out and
                    // visible while it fades.
                    visibility = View.GONE
                }
            })
            startAnimation(animation)

            isClickable = false
            isVisible = false

        }
    }
}
