/*
 * Colors existing canvas content with one or two brand-specific gradients from
 * CashbackGradientFactory. The gradient pair is resolved once from the brand type, and setBounds
 * forwards the bounds to both controllers. draw reuses a single lazily created paint, switching
 * its mode and shader for the optional second pass and then resetting it.
 */
package com.yandex.plus.ui.core.gradient.delegate

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.ui.core.gradient.CashbackGradientFactory
import com.yandex.plus.ui.core.gradient.delegate.CashbackDrawDelegate
import com.yandex.plus.ui.core.gradient.GradientControllerPair

internal class SimpleCashbackDrawDelegate(
    type: PlusSdkBrandType,
) : CashbackDrawDelegate {

    private val gradients: GradientControllerPair = when (CashbackRenderType.DEFAULT) {
        CashbackRenderType.DEFAULT -> CashbackGradientFactory.resolveDefaultShaderControllers(type)
        CashbackRenderType.BADGE -> CashbackGradientFactory.resolveBadgeShaderControllers(type)
    }

    private val renderPaint: Lazy<Paint> = lazy { createPaint() }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        gradients.first.setBounds(left, top, right, bottom)
        gradients.second?.setBounds(left, top, right, bottom)
    }

    override fun draw(canvas: Canvas, rect: Rect) {
        canvas.drawRect(rect, renderPaint.value)
        // Draw the optional overlay gradient on top, then restore the base setup of the paint.
        gradients.second?.let { controller ->
            renderPaint.value.apply {
                // SRC_ATOP lays the second gradient over the first while keeping the destination's
                // alpha, so the overlay stays inside the same shape.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                shader = controller.obtainShader()
            }
            canvas.drawRect(rect, renderPaint.value)
            configurePaint(renderPaint.value)
        }
    }

    private fun createPaint(): Paint {
        return Paint().apply { configurePaint(this) }
    }

    /**
     * Shared by createPaint and by the reset after the overlay pass; without the reset, the next
     * draw would start with SRC_ATOP and the second shader.
     */
    private fun configurePaint(paint: Paint) {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        paint.shader = gradients.first.obtainShader()
    }
}
