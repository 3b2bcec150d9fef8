/*
 * Draws one filled SVG path parsed from path data. The path is scaled and centred into the
 * drawable's bounds with its aspect ratio kept. Without a viewBox, the path's own bounds are
 * fitted instead. The colour is a resource id, resolved on every draw.
 */
package com.dorvivex.darkside.artists

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.graphics.PathParser

/**
 * Draws one SVG path ([path], in the coordinates of [viewBox]) filled with the colour resource
 * [color], scaled to the drawable's bounds.
 */
class PathDrawable(val context: Context) : Drawable() {
    /**
     * When null, the path's computed bounds are fitted.
     */
    var viewBox: RectF? = null
    var path: String? = null
    /**
     * A colour resource id, not a colour value; it must be set to a colour resource before
     * drawing.
     */
    var color: Int = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        // Nothing is drawn until path is set.
        val data = path ?: return
        // The path data is parsed again on every draw.
        val shape = Path(PathParser.createPathFromPathData(data))
        val box = viewBox ?: RectF().also { shape.computeBounds(it, true) }
        // CENTER keeps the aspect ratio: a 24x24 box in 100x50 bounds scales by 50/24 to 50x50 and
        // is offset 25 px horizontally.
        val matrix = Matrix().apply { setRectToRect(box, RectF(bounds), Matrix.ScaleToFit.CENTER) }
        shape.transform(matrix)
        paint.color = context.getColor(color)
        canvas.drawPath(shape, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Always reports translucent, whatever the alpha or colour.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/** A [PathDrawable] set up by [init]. */
fun pathDrawable(context: Context, init: PathDrawable.() -> Unit) = PathDrawable(context).apply(init)
