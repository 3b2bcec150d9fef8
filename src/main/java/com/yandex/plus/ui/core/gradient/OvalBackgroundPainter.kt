/*
 * Paints a rounded rectangle background through a pluggable draw function, which the companion
 * builds. drawPlusGradientOval resolves cashback gradient controllers once and returns a lambda
 * that re-bounds and draws them on each call. drawSolidColorOval returns a lambda that fills with
 * one color. Both lambdas take the canvas, rectangle, corner radius and paint from the caller.
 * Both set the transfer mode and shader each time, because the paint they receive may still carry
 * state from an earlier draw.
 */
package com.yandex.plus.ui.core.gradient

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.ui.core.PlusGradientType
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.ui.core.gradient.BackgroundPainter

internal class OvalBackgroundPainter(
    private val paint: Paint,
    private val provider: SizeProvider,
    private val cornerRadiusPx: Int,
    private val cornerRadius: Float,
    private val drawer: (Canvas, RectF, Float, Paint) -> Unit,
    private val hasGradient: Boolean,
    private val strokeWidth: Float,
    private val paddingTopPx: Int,
    private val widthPx: Int,
) : BackgroundPainter {

    private val initialized: Boolean = true

    /**
     * The provider must also implement ResourcesProvider, otherwise this cast throws
     * ClassCastException during construction.
     */
    private val mu1Px = (provider as ResourcesProvider).resources().getDimension(R.dimen.plus_sdk_mu_1)
    private val mu025Px = (provider as ResourcesProvider).resources().getDimension(R.dimen.plus_sdk_mu_0_250)

    private val bounds = RectF()

    private var currentDrawer = drawer

    /**
     * Discards whatever the caller had configured on the passed paint, so drawing starts from an
     * anti-aliased fill.
     */
    init {
        paint.reset()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    private val clearPaint = Paint().apply {
        alpha = 0
        isAntiAlias = true
    }

    interface SizeProvider {
        fun getPaddingTop(): Int
        fun getWidth(): Int
    }

    companion object {
        fun drawPlusGradientOval(
            gradientType: PlusGradientType,
            brandType: PlusSdkBrandType
        ): (Canvas, RectF, Float, Paint) -> Unit {
            // Resolved once per returned lambda, so every draw reuses the same controllers and
            // shaders. BUTTON uses the default gradient set.
            val shaderControllersHolder = when (gradientType) {
                PlusGradientType.DEFAULT -> CashbackGradientFactory.resolveDefaultShaderControllers(brandType)
                PlusGradientType.BADGE -> CashbackGradientFactory.resolveBadgeShaderControllers(brandType)
                PlusGradientType.BUTTON -> CashbackGradientFactory.resolveDefaultShaderControllers(brandType)
            }

            return { canvas, rect, radius, paint ->
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                // Bounds are pushed before the shaders are obtained, because each controller fits
                // its shader's local matrix to the rectangle.
                shaderControllersHolder.first.setBounds(rect)
                shaderControllersHolder.second?.setBounds(rect)

                paint.shader = shaderControllersHolder.first.obtainShader()
                canvas.drawRoundRect(rect, radius, radius, paint)

                // Only the two-layer Yango pair has a second controller, and its shader is drawn
                // over the first with SRC_OVER.
                shaderControllersHolder.second?.obtainShader()?.let { shader ->
                    paint.shader = shader
                    canvas.drawRoundRect(rect, radius, radius, paint)
                }
            }
        }

        /**
         * Clears any shader left by a gradient draw on the same paint, since a set shader would
         * override the plain color.
         */
        fun drawSolidColorOval(color: Int): (Canvas, RectF, Float, Paint) -> Unit =
            { canvas, rect, radius, paint ->
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                paint.shader = null
                paint.color = color
                canvas.drawRoundRect(rect, radius, radius, paint)
            }
    }
}
