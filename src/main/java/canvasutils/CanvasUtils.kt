package canvasutils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

/** Draws [content] in its own layer over [rect], then clears what [mask] covers with [maskPaint]. */
fun Canvas.drawRounded(rect: RectF, mask: Path?, maskPaint: Paint, content: Canvas.() -> Unit) {
    val layer = saveLayer(rect, null)
    content()
    mask?.let { drawPath(it, maskPaint) }
    restoreToCount(layer)
}

/** A paint that clears what it draws. */
fun getTransparentBackgroundPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
}
