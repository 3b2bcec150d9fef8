/*
 * Draws a pill-shaped outline whose colour is read from the target on every draw, so it follows
 * the label's current text colour.
 */
package border

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** A rounded outline [width] px wide around its bounds, in the colour of its [target]. */
class BorderDrawable(private val width: Float, private val target: BorderHelper.ViewTarget) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = width
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        paint.color = target.color
        rect.set(bounds)
        // Inset by half the stroke, because the stroke is centred on the path; a 4 px width on
        // 100×40 bounds draws on a 96×36 rect and stays inside the bounds.
        rect.inset(width / 2, width / 2)
        // Half the height as the corner radius makes the short sides full semicircles, radius 18
        // in that example.
        val radius = rect.height() / 2
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
