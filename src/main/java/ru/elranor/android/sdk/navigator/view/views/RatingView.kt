/*
 * Draws a horizontal row of star drawables and lets a tap set an integer rating. The constructor
 * reads a layered drawable, a star size and a star count from styled attributes. onMeasure lays
 * the stars out as Star entries with pixel x ranges, onDraw paints each one filled or empty by
 * comparing it with rating, and onTouchEvent maps a tap's x to a star. The stars list is rebuilt
 * on every measure, so drawing and tapping only see stars after a measure pass has run.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.withSave
import styleable.StyleableAttrs
import kotlin.math.abs

class RatingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * position is 1-based; rangeX runs from the star's left edge to its right edge in view pixels,
     * inclusive at both ends.
     */
    data class Star(
        val position: Int,
        val rangeX: IntRange
    )

    /**
     * 0 means no star is filled. Setting this directly does not call invalidate, so the view
     * redraws only on its next draw pass.
     */
    var rating = 0
    var ratingChangeListener: ((Int) -> Unit)? = null

    private var touchStartX = 0f
    private var touchStartY = 0f
    private val starBounds: Rect

    private val starCount: Int
    private val stars = mutableListOf<Star>()

    private val emptyDrawable: Drawable
    private val filledDrawable: Drawable

    init {
        val array = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.RATING_VIEW, 0, 0)
        try {
            // The background layer becomes the empty star and the progress layer the filled star.
            // Both share starBounds, so each is drawn at the origin and then shifted by translate
            // in onDraw.
            val layerDrawable = array.getDrawable(0) as LayerDrawable
            emptyDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background)
            filledDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
            starCount = array.getInteger(2, 0)

            val bound = array.getDimension(1, 0f).toInt()
            starBounds = Rect(0, 0, bound, bound)

            emptyDrawable.bounds = starBounds
            filledDrawable.bounds = starBounds
        } finally {
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        stars.forEach { star ->
            val x = star.rangeX.first.toFloat()
            canvas.withSave {
                translate(x, 0f)

                // For example, rating 3 fills positions 1 to 3 and leaves the rest empty.
                if (star.position <= rating) {
                    filledDrawable.draw(this)
                } else {
                    emptyDrawable.draw(this)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val exactWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            else -> starCount * starBounds.width()
        }

        setMeasuredDimension(exactWidth, starBounds.height())

        stars.clear()
        // The width left after the stars is split evenly over the starCount - 1 gaps. For example,
        // width 300 with 5 stars of 40 gives (300 - 200) / 4 = 25, so the stars start at 0, 65,
        // 130, 195 and 260. Integer division drops any remainder.
        val padding = (measuredWidth - starCount * starBounds.width()) / (starCount - 1)
        var accumulatedX = 0

        repeat(starCount) { index ->
            stars.add(Star(
                position = index + 1,
                rangeX = accumulatedX..(accumulatedX + starBounds.width())
            ))
            accumulatedX += starBounds.width() + padding
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return event?.let {
            when (event.action) {
                // Consuming ACTION_DOWN is what makes the later UP or CANCEL of the same gesture
                // reach this view.
                MotionEvent.ACTION_DOWN -> {
                    touchStartX = event.x
                    touchStartY = event.y
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {

                    val moveX = abs(touchStartX - event.x)
                    val moveY = abs(touchStartY - event.y)

                    // movement under 200 px on both axes counts as a tap
                    if (event.action == MotionEvent.ACTION_UP && moveX < 200f && moveY < 200f) {
                        // click
                        stars
                            .find { event.x.toInt() in it.rangeX }
                            ?.let { star ->
                                rating = if (star.position == rating) 0 else star.position

                                ratingChangeListener?.invoke(rating)

                                invalidate()
                            }
                        // A tap that lands in a gap between stars is still consumed, but it leaves
                        // the rating unchanged.
                        true
                    } else {
                        // move
                        false
                    }
                }
                else -> false
            }
        } ?: super.onTouchEvent(event)
    }
}
