/*
 * Draws a draggable progress chart: a diagonal line from the bottom-left to the top-right corner
 * of the padded bounds, a filled triangle under the reached part, a vertical cursor, a start dot
 * and a thumb. setState turns a ProgressState into a fraction, and updateProgressPosition maps
 * that fraction to thumb pixels and reports the matching integer progress to the listener.
 * Dragging moves the thumb freely, and releasing animates it back to the state's fraction. Bounds
 * and gradients exist only after onSizeChanged, which recomputes the thumb position. The enabled
 * flag switches paints and gradients and turns touch handling off.
 */
package com.yandex.bank.feature.savings.internal.screens.account.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.utils.outcome.BitmapUtils
import ru.yandex.mobile.gasstations.R
import u0.ActivityDrawables

internal class IncomeProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    /**
     * Its gradient shader is set in onSizeChanged and runs along the same diagonal as the line.
     */
    private val progressPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = progressStrokeWidth
        isAntiAlias = true
    }
    /**
     * Copies progressPaint's stroke width, caps and anti-aliasing at construction, before any
     * shader is attached, then sets its own color.
     */
    private val highlightPaint = Paint(progressPaint).apply {
        color = v0.p(context, R.attr.bankColor_fill_default_100)
    }
    private val cursorPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = v0.p(context, R.attr.bankColor_fill_default_900)
        strokeWidth = cursorStrokeWidth
    }
    private val startDotPaint = Paint().apply {
        style = Paint.Style.FILL
        color = v0.p(context, R.attr.bankColor_fill_color7_400)
        isAntiAlias = true
    }
    private val haloPaint = Paint().apply {
        style = Paint.Style.FILL
        color = v0.p(context, R.attr.bankColor_fill_default_0)
        isAntiAlias = true
    }
    private val thumbPaint = Paint().apply {
        style = Paint.Style.FILL
        color = v0.p(context, R.attr.bankColor_fill_default_900)
        isAntiAlias = true
    }
    private val baselinePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = v0.p(context, R.attr.bankColor_other_separator)
    }
    private val areaPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    private val bounds = RectF()
    private val areaPath = Path().apply { fillType = Path.FillType.WINDING }
    /**
     * areaGradient fills the triangle while enabled and fadeGradient while disabled; both stay
     * null until the first onSizeChanged.
     */
    private var areaGradient: LinearGradient? = null
    private var fadeGradient: LinearGradient? = null

    /**
     * Non-null only while the snap-back animation runs; it is cleared on end and cancelled by
     * setState or a new touch.
     */
    private var animator: ValueAnimator? = null
    private var animationInterpolator: PathInterpolator =
        PathInterpolator(0.25f, 1f, 0.65f, 1f)

    private var state: ProgressState? = null
    private var progressFraction = 0f
    /**
     * Thumb position in pixels, derived from progressFraction and bounds; both are zero until
     * bounds are set.
     */
    private var progressX = 0f
    private var progressY = 0f
    /**
     * Makes trackTouchedListener fire only when the touching state actually changes, not on every
     * move event.
     */
    private var touching = false
    private var progressListener: ((progress: Int) -> Unit)? = null
    var trackTouchedListener: ((touched: Boolean) -> Unit)? = null

    init {
        isClickable = true
        updateColors()

        // Gives the layout preview a thumb halfway along the line: 50 of 100 yields a fraction of
        // 0.5.
        if (isInEditMode) {
            setState(ProgressState(100, 50))
        }
    }

    /**
     * Fills the triangle formed by the start corner, the thumb and the baseline point under the
     * thumb. With the thumb at (40, 30) and the bottom at 70, the corners are (left, 70), (40, 30)
     * and (40, 70).
     */
    private fun drawAreaFill(canvas: Canvas) {
        areaPath.rewind()
        areaPath.moveTo(bounds.left, bounds.bottom)
        areaPath.lineTo(progressX, progressY)
        areaPath.lineTo(progressX, bounds.bottom)
        areaPath.lineTo(bounds.left, bounds.bottom)
        areaPath.close()
        canvas.drawPath(areaPath, areaPaint)
    }

    /**
     * When enabled, the gradient segment reaches the thumb and the highlight continues from there
     * to the top-right. When disabled, the highlight covers the whole diagonal.
     */
    private fun drawProgressLines(canvas: Canvas) {
        if (isEnabled) {
            canvas.drawLine(bounds.left, bounds.bottom, progressX, progressY, progressPaint)
        }

        val startX = if (isEnabled) progressX else bounds.left
        val startY = if (isEnabled) progressY else bounds.bottom
        canvas.drawLine(startX, startY, bounds.right, bounds.top, highlightPaint)
    }

    private fun updateColors() {
        val thumbColorId = if (isEnabled) R.attr.bankColor_fill_default_900 else R.attr.bankColor_fill_default_500
        val thumbColor = v0.p(context, thumbColorId)
        cursorPaint.color = thumbColor
        thumbPaint.color = thumbColor
        val startPointColorId = if (isEnabled) R.attr.bankColor_fill_color7_500 else R.attr.bankColor_fill_default_100
        startDotPaint.color = v0.p(context, startPointColorId)
        // Gradients exist only after onSizeChanged; until then the current shader is kept
        areaPaint.shader = (if (isEnabled) areaGradient else fadeGradient) ?: areaPaint.shader
        invalidate()
    }

    /**
     * An equal state returns early so a running snap-back is not disturbed. Otherwise the
     * animation is cancelled first so it cannot overwrite the new value. With max 200 and progress
     * 50, the fraction is 50 / 200 = 0.25.
     */
    fun setState(state: ProgressState) {
        if (this.state == state) {
            return
        }
        animator?.cancel()
        this.state = state

        val m = state.max - state.min
        setProgressFraction((state.progress - state.min).toFloat() / m)
    }

    private fun setProgressFraction(fraction: Float) {
        this.progressFraction = fraction
        updateProgressPosition()
    }

    private fun updateProgressPosition() {
        // If bounds are left 6, right 94, top 8 and bottom 72, a fraction of 0.5 gives x = 47 and
        // y = 72 - 64 * 0.5 = 40. The x and y values are clamped to the left and top edges.
        this.progressX = bounds.right * progressFraction
        if (progressX < bounds.left) {
            progressX = bounds.left
        }
        this.progressY = bounds.bottom - bounds.height() * progressFraction
        if (progressY < bounds.top) {
            progressY = bounds.top
        }

        val state = state
        if (state != null) {
            val diff = state.max - state.min
            // The listener runs on every position update, including each animation frame and each
            // resize. With max 200 and a fraction of 0.333, it receives 67.
            val value = state.min + ActivityDrawables.roundToInt(diff * progressFraction)
            progressListener?.invoke(value)
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Order sets the layering: the area goes under the lines, and each halo circle is drawn
        // before its smaller dot so it shows as a ring.
        val sc = canvas.save()
        try {
            drawAreaFill(canvas)

            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, baselinePaint)
            drawProgressLines(canvas)

            // cursor
            canvas.drawLine(progressX, progressY, progressX, bounds.bottom, cursorPaint)

            // start point
            canvas.drawCircle(bounds.left, bounds.bottom, startHaloRadius, haloPaint)
            canvas.drawCircle(bounds.left, bounds.bottom, startDotRadius, startDotPaint)

            // end point (thumb)
            canvas.drawCircle(progressX, progressY, thumbHaloRadius, haloPaint)
            canvas.drawCircle(progressX, progressY, thumbRadius, thumbPaint)
        } finally {
            canvas.restoreToCount(sc)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The bounds are the measured size inset by the fixed paddings. The gradients below depend
        // on them, so they are rebuilt on every size change.
        bounds.set(paddingHorizontal, paddingVertical, measuredWidth - paddingHorizontal, measuredHeight - paddingVertical)

        progressPaint.shader = LinearGradient(
            bounds.left, bounds.bottom, bounds.right, bounds.top,
            v0.p(context, R.attr.bankColor_fill_color7_400),
            v0.p(context, R.attr.bankColor_gradient_income_progress_start),
            Shader.TileMode.CLAMP
        )

        // Vertical gradient from y = 0 down to the baseline, so the fill changes colour with
        // height rather than with progress.
        areaGradient = LinearGradient(
            0f, 0f, 0f, bounds.bottom,
            v0.p(context, R.attr.bankColor_fill_color7_200),
            v0.p(context, R.attr.bankColor_gradient_income_under_progress_end),
            Shader.TileMode.CLAMP
        )

        fadeGradient = LinearGradient(
            0f, 0f, 0f, bounds.bottom,
            v0.p(context, R.attr.bankColor_fill_default_50),
            v0.p(context, R.attr.bankColor_internal_transparent),
            Shader.TileMode.CLAMP
        )

        areaPaint.shader = if (isEnabled) areaGradient else fadeGradient

        // Re-applies the stored fraction to the new bounds, which places the thumb correctly even
        // when setState ran before layout.
        updateProgressPosition()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the event unconsumed, so a disabled view never starts a drag.
        if (!isEnabled) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // On release, animates from the dragged fraction back to the state's fraction;
                // with no state set, it animates back to 0. A drag to 0.8 with a state of 30 out
                // of 100 slides from 0.8 to 0.3 over 750 ms, reporting each step to the listener.
                animator = ValueAnimator.ofFloat(
                    progressFraction, state?.let { (it.progress - it.min).toFloat() / (it.max - it.min) } ?: 0f
                ).apply {
                    duration = 750
                    interpolator = animationInterpolator

                    addUpdateListener {
                        setProgressFraction(it.animatedValue as Float)
                    }

                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            animator = null
                        }
                    })
                    start()
                }

                if (touching) {
                    trackTouchedListener?.invoke(false)
                }
                touching = false
            }
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                animator?.cancel()

                val x = event.x
                // The touch x maps linearly to a fraction: with a width of 100, x = 30 gives 0.3.
                // Positions past either end clamp to 0 or 1.
                val progress = when {
                    x <= bounds.left -> 0f
                    x >= bounds.width() -> 1f
                    else -> x / bounds.width()
                }

                setProgressFraction(progress)

                if (!touching) {
                    trackTouchedListener?.invoke(true)
                }
                touching = true
            }
        }

        // Claiming the event keeps later move and up events of the gesture coming to this view.
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Refreshes the paints and shader so the enabled and disabled looks switch immediately.
        updateColors()
    }

    fun setProgressListener(listener: (progress: Int) -> Unit) {
        progressListener = listener
    }

    /**
     * min is fixed at 0, so requiring max > 0 keeps the fraction division from being by zero.
     * Value equality lets setState skip repeated states.
     */
    class ProgressState(val max: Int, val progress: Int) {
        val min: Int = 0

        init {
            require(max > 0)
            require(progress in 0..max)
        }


        override fun toString() = "State(min=$min, max=$max, progress=${progress})"
        override fun equals(other: Any?) = when(other) {
            is ProgressState -> {
                min == other.min &&
                max == other.max &&
                progress == other.progress
            }
            else -> false
        }
        /**
         * Combines the same three fields that equals compares, so equal states hash alike.
         */
        override fun hashCode(): Int {
            var result = min
            result = 31 * result + max
            result = 31 * result + progress
            return result
        }
    }

    /**
     * Sizes are computed once per process from dpToPx and shared by all instances.
     */
    internal companion object {
        private val progressStrokeWidth = BitmapUtils.dpToPx(3)
        private val cursorStrokeWidth = BitmapUtils.dpToPx(1)
        private val thumbRadius = BitmapUtils.dpToPx(5)
        private val thumbHaloRadius = BitmapUtils.dpToPx(8)
        private val startDotRadius = BitmapUtils.dpToPx(2)
        private val startHaloRadius = BitmapUtils.dpToPx(4)
        private val paddingVertical = BitmapUtils.dpToPx(8)
        private val paddingHorizontal = BitmapUtils.dpToPx(6)
    }
}
