/*
 * Draws a horizontal row of dotCount dots, one drawable per dot, with the dot at activeItem using
 * the active drawable. Every dot is sized from the active drawable's intrinsic size. onMeasure
 * gives both drawables those bounds before drawing, and onDraw shifts the canvas for each dot.
 */
package ru.elranor.android.sdk.navigator.view.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import compat.resolveDimension
import compat.resolveDrawable
import ru.yandex.mobile.gasstations.R

internal class DotIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val dotSpacing = context.resolveDimension(R.dimen.tanker_basic_padding_half).toInt()
    private val activeDrawable = context.resolveDrawable(R.drawable.tanker_dot_active)
    private val inactiveDrawable = context.resolveDrawable(R.drawable.tanker_dot_inactive)
    /**
     * Size of one dot for both drawables. The inactive drawable is assumed to fit the same box.
     */
    private val dotBounds = Rect(0, 0, activeDrawable.intrinsicWidth, activeDrawable.intrinsicHeight)

    /**
     * The measured width depends on the count, so a change both redraws and asks for a new layout.
     */
    var dotCount: Int = 0
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }

    /**
     * Only the highlight moves, not the size, so a changed value triggers a redraw alone.
     */
    var activeItem: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        val top = paddingTop
        var left = paddingLeft

        repeat(dotCount) { index ->
            try {
                canvas.save()
                // Each dot is drawn at bounds starting at 0,0, so the translate places it. save
                // and restore in finally undo the shift even if drawing throws.
                canvas.translate(left.toFloat(), top.toFloat())
                val drawable = if (index == activeItem) activeDrawable else inactiveDrawable
                drawable.draw(canvas)
            } finally {
                canvas.restore()
            }

            left += dotBounds.width() + dotSpacing
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        activeDrawable.bounds = dotBounds
        inactiveDrawable.bounds = dotBounds

        setMeasuredDimension(
            dotCount * dotBounds.width() + (dotCount - 1).coerceAtLeast(0) * dotSpacing + paddingLeft + paddingRight,
            dotBounds.height() + paddingTop + paddingBottom
        )
    }

}
