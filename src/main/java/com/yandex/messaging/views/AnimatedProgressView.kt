/*
 * Draws a progress bar. setProgress either stores the value and redraws at once, or runs a
 * ValueAnimator from the current progress to the target. Each animation frame writes into progress
 * and invalidates, so onDraw repaints. A new change cancels the running animation, so it starts
 * from wherever the bar stopped.
 */
package com.yandex.messaging.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

/** A horizontal bar filled to its progress (0 to 1) in its progress colour over a grey track; a change may slide. */
class AnimatedProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Where the filled part's colour comes from. */
    sealed class ColorSource {
        class Solid(@ColorInt val color: Int) : ColorSource()
    }

    private val track = Paint().apply { color = Color.LTGRAY }
    private val fill = Paint().apply { color = Color.BLUE }
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun setProgressColor(source: ColorSource) {
        // Solid is the only ColorSource shown, and the cast takes its colour.
        fill.color = (source as ColorSource.Solid).color
        invalidate()
    }

    fun setProgress(value: Float, animated: Boolean) {
        animator?.cancel()
        if (!animated) {
            progress = value
            invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(progress, value).apply {
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), track)
        // Progress outside 0 to 1 is clamped only when drawn. For example, 1.5 on a view 200
        // pixels wide fills all 200 pixels, while the stored value stays 1.5.
        canvas.drawRect(0f, 0f, width * progress.coerceIn(0f, 1f), height.toFloat(), fill)
    }
}
