/*
 * Draws a badge in two passes each frame: first the background callback set through
 * setDrawBackground, then the subclass's drawContent. onDraw stretches backgroundRect over the
 * whole view and gives the callback a corner radius of half the height, so a 40 px tall badge gets
 * 20 px corners and fully round ends. Both setters invalidate, so a change shows on the next
 * frame.
 */
package badge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A badge: its background, drawn by the callback it is given over its whole size with fully
 * rounded ends (optionally with a shadow), then its content.
 */
abstract class BaseBadgeView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundRect = RectF()
    private var drawBackground: ((Canvas, RectF, Float, Paint) -> Unit)? = null
    private var isDrawShadow = false

    val drawingTop: Int
        get() = paddingTop

    /**
     * This is the height inside the vertical padding, which subclasses can pair with drawingTop to
     * place content.
     */
    val drawingHeight: Int
        get() = height - paddingTop - paddingBottom

    abstract fun refresh()

    abstract fun drawContent(canvas: Canvas)

    fun setDrawBackground(draw: ((Canvas, RectF, Float, Paint) -> Unit)?) {
        drawBackground = draw
        invalidate()
    }

    fun setIsDrawShadow(isDrawShadow: Boolean) {
        this.isDrawShadow = isDrawShadow
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground?.let { draw ->
            backgroundRect.set(0f, 0f, width.toFloat(), height.toFloat())
            if (isDrawShadow) {
                // The blur is an eighth of the height and the drop a sixteenth, so a 40 px badge
                // gets a 5 px blur and a 2.5 px drop; clearing it otherwise stops the shared paint
                // keeping an old shadow.
                backgroundPaint.setShadowLayer(height / 8f, 0f, height / 16f, SHADOW_COLOR)
            } else {
                backgroundPaint.clearShadowLayer()
            }
            draw(canvas, backgroundRect, height / 2f, backgroundPaint)
        }
        // Content is drawn even when no background callback is set.
        drawContent(canvas)
    }

    private companion object {
        val SHADOW_COLOR = Color.argb(0x40, 0, 0, 0)
    }
}
