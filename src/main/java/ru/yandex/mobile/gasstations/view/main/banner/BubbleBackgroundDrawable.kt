/*
 * Paints a filled rounded bubble with a small downward tail at its bottom center and a shadow,
 * sized from the drawable's bounds. The fill is white at night and black by day, the opposite of
 * BannerTextBubbleView's text. The path is rebuilt on every draw from the bounds, PADDING and
 * density.
 */
package ru.yandex.mobile.gasstations.view.main.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.graphics.toColorInt
import metrics.Dimens
import theme.isNightMode

internal class BubbleBackgroundDrawable(private val context: Context) : Drawable() {
    override fun draw(canvas: Canvas) {
        backgroundPaint.value.color = if (context.isNightMode) Color.WHITE else Color.BLACK

        val width = bounds.width()
        // The body stops two PADDINGs above the bottom, and the tail reaches one PADDING below the
        // body. For example, 200×74 bounds with PADDING 8 give a body from (8,8) to (192,58) and a
        // tail tip at y 66.
        val height = bounds.height() - PADDING * 2
        val bubbleRect = RectF(
            PADDING.toFloat(),
            PADDING.toFloat(),
            (width - PADDING).toFloat(),
            height.toFloat()
        )
        // Corner ovals are borderRadius on each side, which is 16 px at density 2.
        val borderRadius = 8 * Dimens.density
        val path = Path().apply {
            reset()
            // Traced clockwise from the top-left: top edge, top-right arc, right edge,
            // bottom-right arc, tail, bottom edge, bottom-left arc; close() draws the left edge
            // back to the start.
            moveTo(bubbleRect.left, bubbleRect.top + borderRadius)
            arcTo(
                RectF(
                    bubbleRect.left,
                    bubbleRect.top,
                    bubbleRect.left + borderRadius,
                    bubbleRect.top + borderRadius
                ),
                180f,
                90f
            )
            lineTo(bubbleRect.right - borderRadius, bubbleRect.top)
            arcTo(
                RectF(
                    bubbleRect.right - borderRadius,
                    bubbleRect.top,
                    bubbleRect.right,
                    bubbleRect.top + borderRadius
                ),
                270f,
                90f
            )
            lineTo(bubbleRect.right, bubbleRect.bottom - borderRadius)
            arcTo(
                RectF(
                    bubbleRect.right - borderRadius,
                    bubbleRect.bottom - borderRadius,
                    bubbleRect.right,
                    bubbleRect.bottom
                ),
                0f,
                90f
            )
            // дорисовываем треугольник вниз, по центру
            lineTo(bubbleRect.centerX() + PADDING, bubbleRect.bottom)
            // The tail tip sits at the horizontal center, one PADDING below the body; the tail
            // base is two PADDINGs wide.
            lineTo(bubbleRect.centerX(), bubbleRect.bottom + PADDING)
            lineTo(bubbleRect.centerX() - PADDING, bubbleRect.bottom)
            lineTo(bubbleRect.left + borderRadius, bubbleRect.bottom)
            arcTo(
                RectF(
                    bubbleRect.left,
                    bubbleRect.bottom - borderRadius,
                    bubbleRect.left + borderRadius,
                    bubbleRect.bottom
                ),
                90f,
                90f
            )
            close()
        }
        canvas.drawPath(path, backgroundPaint.value)
    }

    /**
     * Alpha and color filters have no effect; opacity is reported as translucent because the
     * corners and shadow leave transparent pixels.
     */
    override fun setAlpha(alpha: Int) = Unit
    override fun setColorFilter(colorFilter: ColorFilter?) = Unit
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    internal companion object {
        /**
         * One Paint is shared by all instances, and draw sets its color each time, so the initial
         * white is always overwritten.
         */
        private val backgroundPaint = lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                with(Dimens) {
                    // The shadow blurs over 4 dp and is shifted 1 dp downward in the given color.
                    setShadowLayer(4f * density, 0f, density, "#18000000".toColorInt())
                }
            }
        }
        /**
         * 4 dp rounded down to whole pixels; BannerTextBubbleView also uses it to reserve room for
         * the body edges and the tail.
         */
        internal val PADDING = (4 * Dimens.density).toInt()
    }
}
