/*
 * Draws a fixed-size rounded pill filled with a radial gradient, then paints a vector logo inside
 * a square inset at its left end. The gradient paint is built once during construction from three
 * color stops, while the logo's bounds are set again on every draw call before it paints. Alpha
 * and color filter requests are ignored, so the drawable always renders with its own colors.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.dorvivex.darkside.artists.pathDrawable
import com.yandex.passport.R
import com.yandex.passport.common.ui.ColorValue
import dimensions.dp
import dimensions.dpi

internal class PlusDrawable(
    context: Context,
    private val width: Int,
    private val height: Int,
) : Drawable() {

    private val logoDrawable = pathDrawable(context) {
        // The logo path is drawn in a 10 x 11 view box
        val horizontalBox = viewBox ?: RectF().also { viewBox = it }
        horizontalBox.left = 0f
        horizontalBox.right = 10f
        // The previous statement has already assigned viewBox, so this reuses that same RectF and
        // only sets its vertical extent, giving one 10 x 11 box.
        val verticalBox = viewBox ?: RectF().also { viewBox = it }
        verticalBox.top = 0f
        verticalBox.bottom = 11f
        path = this.context.resources.getString(R.string.passport_path_plus_logo)
        color = R.color.passport_roundabout_plus_logo
    }

    private val paint: Paint

    init {
        // The gradient is centered on the top-right corner (x = width, y = 0), so colors spread
        // leftward and downward from there.
        val center = PointF(width.toFloat(), 0f)
        // The radius is just over the width, so the last stop lands slightly beyond the left edge;
        // for a width of 100 px the radius is 101.72 px.
        val radius = width * 1.0172f
        val tileMode = Shader.TileMode.CLAMP
        val items = listOf(
            0f to ColorValue(context.getColor(R.color.passport_roundabout_plus_gradient1)),
            0.58f to ColorValue(context.getColor(R.color.passport_roundabout_plus_gradient2)),
            1f to ColorValue(context.getColor(R.color.passport_roundabout_plus_gradient3)),
        )
        val colors = items.map { it.second.value }.toIntArray()
        val positions = items.map { it.first }.toFloatArray()
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(center.x, center.y, radius, colors, positions, tileMode)
        }
    }

    override fun draw(canvas: Canvas) {
        // A 100dp corner radius gives fully rounded ends for any height under 200dp.
        canvas.drawRoundRect(
            0f, 0f, width.toFloat(), height.toFloat(), 100.dp, 100.dp,
            paint
        )
        // The logo gets a square of side height minus 12dp, inset 6dp from the top and left; for
        // example, a 40dp height yields a 28dp square. It is sized from height, not width, so it
        // stays at the left end.
        logoDrawable.setBounds(
            6.dpi, 6.dpi, height - 6.dpi, height - 6.dpi
        )
        logoDrawable.draw(canvas)
    }

    /**
     * Alpha is ignored, so fading this drawable has no effect.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
