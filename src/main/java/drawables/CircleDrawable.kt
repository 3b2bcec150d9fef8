/*
 * Draws a centred circle sized to the shorter side of its bounds, with an optional thin grey ring;
 * alpha and colour filter change only the fill, not the ring.
 */
package drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A filled circle of [color]; [stroked] rings it in grey, so that white shows on white. */
class CircleDrawable(context: Context, color: Int, private val stroked: Boolean) : Drawable() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.GRAY
        style = Paint.Style.STROKE
        // One dp wide: at density 3 the ring is 3 px.
        strokeWidth = context.resources.displayMetrics.density
    }

    override fun draw(canvas: Canvas) {
        // Bounds of 40×30 px give a radius of 15, so the circle fits the shorter side.
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, fill)
        // Inset by half the stroke so the ring stays inside the fill's edge: radius 15 with a 3 px
        // stroke is drawn at 13.5, spanning 12 to 15.
        if (stroked) canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - stroke.strokeWidth / 2, stroke)
    }

    override fun setAlpha(alpha: Int) {
        fill.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fill.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
