/*
 * Draws a vertical rounded slider whose fill rises from the bottom of a track inset by topOffset
 * and bottomOffset, where currentProgress runs from 0 (empty) to 1 (full). onTouchEvent feeds
 * every event to a GestureDetectorCompat for taps and long presses, and also drives
 * SlideGestureHelper state directly, which calls back into onDragStart, onDragMove and onDragEnd.
 * Every input path ends in moveHighlightTo, which turns a y position into progress, sets it
 * directly or through animateToProgress, and reports it through onProgressChanged. onMeasure
 * builds trackRect, bounds and clipPath, which onDraw then reads.
 */
package ru.elranor.android.sdk.navigator.view.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.graphics.withTranslation
import androidx.core.view.GestureDetectorCompat
import colors.resolveColor
import metrics.Dimens.dp
import ru.yandex.mobile.gasstations.R

class ScrollingProgressBarView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs), SlideGestureHelper.Listener {
    /**
     * Its state is changed directly from onTouchEvent, with this view as its listener.
     */
    private val slideHelper = SlideGestureHelper(context, this)
    private val gestureDetector = GestureDetectorCompat(context, GestureListener())
    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * A single paint for every limit line; onDraw overwrites its colour for each limit.
     */
    private val limitPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.resolveColor(R.color.tanker_false_blue)
            strokeWidth = 1 * dp
        }
    }
    private val bounds = Rect()
    private val highlightRect = Rect()
    private val rectF = RectF()
    /**
     * The region between the top and bottom offsets that progress maps onto; it is set in
     * onMeasure.
     */
    private val trackRect = Rect()
    private val clipPath = Path()

    private var progressAnimator: ValueAnimator? = null

    private var longPressed: Boolean = false // Flag to determine if a progress change made by long pressing
    private var moveInProgress = false  // Flag to determine if moving is in progress
    /**
     * Only read in onMeasure, so a new value takes effect after the next layout pass.
     */
    internal var radius = 0f

    /**
     * The setter only redraws and does not call onProgressChanged.
     */
    var currentProgress = DEFAULT_VALUE.toFloat()
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Triggers a new layout because trackRect is derived from the offsets in onMeasure.
     */
    var bottomOffset: Float = 0f
        set(value) {
            field = value
            requestLayout()
        }

    var topOffset: Float = 0f
        set(value) {
            field = value
            requestLayout()
        }

    var fullProgressDrawable: Drawable? = null
        set(value) {
            field = value
            value?.setBounds(bounds)
        }

    internal var onMoveStart: (Boolean) -> Unit = {}
    internal var onProgressChanged: (progress: Float) -> Unit = {}
    internal var onSlide: (changeInProgress: Boolean) -> Unit = {}
    internal var onSliderTap: () -> Unit = {}

    /**
     * Stops the parent from intercepting touches while a change is in progress, and reports the
     * flag through onSlide.
     */
    private fun setChangeInProgress(value: Boolean) {
        parent.requestDisallowInterceptTouchEvent(value)
        onSlide.invoke(value)
    }

    /**
     * With a track height of 300 and progress 0.5, this gives 150: the top of the fill in track
     * coordinates.
     */
    val yHighlight: Int
        get() = trackRect.height() - (trackRect.height() * currentProgress).toInt()

    internal val limits = mutableListOf<LimitSettings>()

    internal val heightWithOffsets: Int
        get() = trackRect.height()

    /**
     * The drag delta is divided by 1.5 to slow the slider; at yHighlight 150 with a delta of 30,
     * the target is 170, which gives progress (300 - 170) / 300 ≈ 0.43 on a 300 px track.
     */
    override fun onDragMove(helper: SlideGestureHelper?) {
        val pos = yHighlight
        val movedTo = pos + (helper!!.moveDelta.y / 1.5f).toInt()
        moveHighlightTo(movedTo, false)
    }

    /**
     * The returned value becomes slideHelper.inProgress, so a disabled view never starts a drag.
     */
    override fun onDragStart(): Boolean {
        moveInProgress = true
        onMoveStart.invoke(true)
        return isEnabled
    }

    override fun onDragEnd() {
        onMoveStart.invoke(false)
        moveInProgress = false
        setChangeInProgress(false)
    }

    /**
     * Runs for 100 ms from the current value; animate controls whether each frame is reported and
     * whether the start marks a change in progress, while the end always clears it.
     */
    fun animateToProgress(progressValue: Float, animate: Boolean) {
        progressAnimator?.cancel()
        progressAnimator = ValueAnimator.ofFloat(currentProgress, progressValue).also {
            it.addUpdateListener { animation: ValueAnimator ->
                currentProgress = animation.animatedValue as Float
                if (animate) onProgressChanged.invoke(currentProgress)
            }
            it.duration = 100
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    if (animate) setChangeInProgress(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    setChangeInProgress(false)
                }
            })
            it.start()
        }
    }

    /**
     * top is in track coordinates; highlightRect.top is only used here to hold the clamped value,
     * because onDraw resets the rect.
     */
    fun moveHighlightTo(
        top: Int,
        animate: Boolean,
    ) {
        highlightRect.top = top
        if (top < 0) highlightRect.top = 0
        else if (top > trackRect.height()) highlightRect.top = trackRect.height()
        // A top of 0 gives 1 (full) and a top equal to the track height gives 0; a top of -20 is
        // clamped to 0 first.
        var newProgress = (trackRect.height() - highlightRect.top).toFloat() / trackRect.height()
        if (animate) {
            animateToProgress(newProgress, true)
        } else {
            this.currentProgress = newProgress
            onProgressChanged.invoke(currentProgress)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        parent.requestDisallowInterceptTouchEvent(true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)
        canvas.clipPath(clipPath)
        canvas.drawRect(bounds, backPaint)
        // The full progress drawable replaces the progress fill only when progress is complete
        if (fullProgressDrawable?.takeIf { currentProgress == 1f }?.draw(canvas) == null) {
            // The strip below the track is painted with the progress colour whenever the full
            // drawable is not shown.
            if (bottomOffset > 0)
                canvas.drawRect(
                    0f,
                    (measuredHeight - bottomOffset.toInt()).toFloat(),
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    progressPaint
                )
            // Shifted by topOffset because yHighlight and the track height are in track
            // coordinates; with a height of 400 and both offsets at 50, progress 0.5 fills view y
            // 200–350.
            canvas.withTranslation(y = topOffset) {
                highlightRect.set(0, yHighlight, measuredWidth, trackRect.height())
                drawRect(highlightRect, progressPaint)
            }
        }
        limits.forEach {
            // Each limit's percent is placed the same way as progress, measured up from the bottom
            // of the track.
            val limitY = trackRect.height() - trackRect.height() * it.percent
            limitPaint.color = context.resolveColor(it.color)
            canvas.withTranslation(y = topOffset) {
                drawLine(0f, limitY, measuredWidth.toFloat(), limitY + 1f * dp, limitPaint)
            }
        }


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        trackRect.set(
            0,
            topOffset.toInt(),
            measuredWidth,
            measuredHeight - bottomOffset.toInt()
        )
        bounds.set(0, 0, measuredWidth, measuredHeight)
        rectF.set(bounds)
        fullProgressDrawable?.bounds = bounds
        clipPath.reset()
        // The path is rebuilt on every measure so the clip follows the current size and radius.
        clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CW)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Runs before the isEnabled check, so a release always clears the long-press flag and lets
        // the parent intercept again.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (longPressed && !moveInProgress) {
                // Converts view y into track coordinates; a long press that never became a drag
                // jumps to the release point.
                var newPosition = (event.y - topOffset).toInt()
                moveHighlightTo(newPosition, true)
            }
            longPressed = false
            setChangeInProgress(false)
        }
        if (!isEnabled) return false
        gestureDetector.onTouchEvent(event)
        val action = event.action and MotionEvent.ACTION_MASK
        // Before a drag: ACTION_DOWN records the start event, and the first ACTION_MOVE asks
        // onDragStart whether to begin.
        if (!slideHelper.inProgress) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    slideHelper.resetState()
                    // A copy is kept because the framework may reuse the event it passes in.
                    slideHelper.previousEvent = MotionEvent.obtain(event)
                    slideHelper.updateStateByEvent(event)
                }

                MotionEvent.ACTION_MOVE ->
                    slideHelper.inProgress = slideHelper.listener.onDragStart()
            }
        } else {
            when (action) {
                MotionEvent.ACTION_MOVE ->
                    if (slideHelper.previousEvent != null) {
                        slideHelper.updateStateByEvent(event)
                        // A move is applied only if the pressure has not dropped below 0.67 of the
                        // last accepted event's pressure; otherwise the stored previous event
                        // stays as it is.
                        if (slideHelper.currentPressure / slideHelper.previousPressure > 0.67f) {
                            slideHelper.listener.onDragMove(slideHelper)
                            slideHelper.previousEvent?.recycle()
                            slideHelper.previousEvent = MotionEvent.obtain(event)
                        }
                    }

                MotionEvent.ACTION_UP -> {
                    slideHelper.listener.onDragEnd()
                    slideHelper.resetState()
                }

                MotionEvent.ACTION_CANCEL -> {
                    slideHelper.listener.onDragEnd()
                    slideHelper.resetState()
                }
            }
        }
        return true
    }

    fun setBackColor(@ColorInt color: Int) {
        backPaint.color = color
    }

    fun setProgressColor(@ColorInt color: Int) {
        progressPaint.color = color
    }

    /**
     * Animates without reporting each frame or marking a change in progress, which suits values
     * set by code.
     */
    fun setProgressWithAnim(value: Float) {
        animateToProgress(value, false)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(event: MotionEvent): Boolean {
            // Cancelling fires onAnimationEnd, which clears the change flag, so the cancel must
            // come before the flag is set again.
            progressAnimator?.cancel()
            setChangeInProgress(true)
            return true
        }

        /**
         * Handled on release in onTouchEvent, and only if no drag started.
         */
        override fun onLongPress(event: MotionEvent) {
            longPressed = true
        }

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            onSliderTap.invoke()
            moveHighlightTo((event.y - topOffset).toInt(), true)
            return true
        }
    }

    /**
     * percent is a fraction of the track from 0 to 1; color is passed to resolveColor on every
     * draw.
     */
    data class LimitSettings(
        val percent: Float,
        val color: Int
    )

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
