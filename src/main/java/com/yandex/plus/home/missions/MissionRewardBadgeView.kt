/*
 * Shows a reward badge, a LinearLayout inflated from a layout with a text and an image child,
 * drawn over a white rounded background with an elevation shadow. Children are bound lazily by id.
 * The background painter needs the view's laid-out height, so setBadgeProperties attaches it
 * either at once or after the next layout pass. dispatchDraw paints that background before the
 * children, so it sits behind them.
 */
package com.yandex.plus.home.missions

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import binding.ViewBindingDelegate
import com.yandex.plus.ui.core.gradient.OvalBackgroundPainter
import com.yandex.plus.ui.core.gradient.utils.GradientUtils
import com.yandex.plus.ui.core.theme.PlusTheme
import gradients.GradientBackground
import model.BadgeProperties
import outline.BadgeOutlineProvider
import painter.BackgroundPainter
import ru.yandex.mobile.gasstations.R
import views.getColor
import views.getDimenPixelSize
import views.inflate

internal class MissionRewardBadgeView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        0
    ) {
        this.inflate(R.layout.plus_sdk_mission_reward_badge_view)
    }

    private var theme: PlusTheme = PlusTheme.AUTO

    /**
     * Looked up on first access; a child of the wrong type fails with a RuntimeException that
     * names this property.
     */
    private val badgeTextView: TextView by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.content_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val badgeImageView: ImageView by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.content_image) as ImageView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val cornerRadius: Float = getDimenPixelSize(R.dimen.plus_sdk_mission_reward_badge_corner_radius).toFloat()
    private val shadowRadius: Float = getDimenPixelSize(R.dimen.plus_sdk_mission_reward_badge_shadow_radius).toFloat()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var backgroundPainter: BackgroundPainter? = null

    override fun dispatchDraw(canvas: Canvas) {
        // Drawn before super so the children render on top; nothing is painted until attachPainter
        // has run.
        backgroundPainter?.draw(canvas)
        super.dispatchDraw(canvas)
    }

    /**
     * Only stores the theme; no redraw is requested.
     */
    fun setTheme(theme: PlusTheme) {
        this.theme = theme
    }

    fun setBadgeProperties(badgeProperties: BadgeProperties?) {
        // Always returns; the code below never runs.
        if (null == null) return

        badgeTextView.text = null
        badgeImageView.setImageDrawable(null)

        // Height is only reliable once laid out with no layout pending; otherwise the painter
        // would be built from a stale or zero height.
        if (isLaidOut && !isLayoutRequested) {
            attachPainter()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                    oldRight: Int, oldBottom: Int
                ) {
                    // Removed on the first callback so the painter is built once, not again on
                    // every later layout.
                    v.removeOnLayoutChangeListener(this)
                    attachPainter()
                }
            })
        }

        // Forces the layout pass that the listener above waits for.
        requestLayout()
    }

    private fun attachPainter() {
        val backgroundColor = getColor(R.color.plus_sdk_white)
        // Uses the current height as the size for the rounded shape, which is why this runs only
        // after layout.
        backgroundPainter = OvalBackgroundPainter.create(
            paint,
            this,
            height,
            cornerRadius,
            OvalBackgroundPainter.solidColor(backgroundColor),
            false,
            false,
            0f,
            0,
            0
        )

        GradientUtils.applyGradient(badgeTextView, GradientBackground.Solid(0))

        // The shadow from elevation follows the shape returned by BadgeOutlineProvider, not the
        // view's plain rectangle.
        outlineProvider = BadgeOutlineProvider(this)
        elevation = shadowRadius
    }
}
