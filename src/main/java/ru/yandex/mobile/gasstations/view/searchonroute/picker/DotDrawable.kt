/*
 * Draws a dark filled dot over a soft shadow, both centred in the drawable's bounds. The shadow is
 * a gradient drawable resolved lazily from resources. setBounds gives it the same bounds and a
 * gradient radius of half the width. draw squashes it vertically before painting the dot on top,
 * unscaled.
 */
package ru.yandex.mobile.gasstations.view.searchonroute.picker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import resources.ColorResolver
import ru.yandex.mobile.gasstations.R

class DotDrawable(context: Context) : Drawable() {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#303540")
    }

    private val shadowDrawable: GradientDrawable by lazy {
        // The cast requires pin_shadow to resolve to a GradientDrawable. Otherwise the first
        // access, which happens in setBounds, throws.
        ColorResolver.resolveDrawable(context, R.drawable.pin_shadow).apply { alpha = 150 } as GradientDrawable
    }

    private val dotRadius by lazy {
        ColorResolver.getDimension(context, R.dimen.location_picker_dot_radius)
    }

    override fun draw(canvas: Canvas) {
        val x = bounds.centerX().toFloat()
        val y = bounds.centerY().toFloat()

        // The shadow is squashed vertically around the dot's center
        val save = canvas.save()
        canvas.scale(1f, for2dOnly, x, y)
        // Restoring in finally returns the canvas to its saved state even if the shadow draw
        // throws, so later drawing is not left scaled.
        try {
            shadowDrawable.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }

        // Drawn after the restore, so the dot stays round and sits over the shadow.
        canvas.drawCircle(x, y, dotRadius, paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)

        shadowDrawable.apply {
            // For example, bounds 40 px wide give a gradient radius of 20, so the shadow fades out
            // at the horizontal edges.
            gradientRadius = (this@DotDrawable.bounds.width() / 2).toFloat()
            setBounds(this@DotDrawable.bounds)
        }
    }

    override fun getOpacity() = PixelFormat.TRANSPARENT

    private companion object {
        /**
         * Vertical scale for the shadow: a shadow 40 px tall is drawn 24 px tall, centred on the
         * dot.
         */
        const val for2dOnly = 0.6f
    }
}
