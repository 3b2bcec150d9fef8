/*
 * Fills a canvas rect with a two-layer cashback gradient that is masked by what the canvas already
 * holds. Two linear gradient controllers with the same angle and repeat tiling are merged into one
 * controller. setBounds passes the view bounds to that controller, and draw paints the rect with a
 * lazily built paint that carries the merged shader.
 */
package com.yandex.plus.ui.core.gradient.delegate

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import com.yandex.plus.ui.core.gradient.SimpleLinearGradientShaderController
import com.yandex.plus.ui.core.gradient.delegate.CashbackDrawDelegate
import com.yandex.plus.ui.core.gradient.CashbackColors
import shaders.ActivityDrawables
import shading.GradientController

internal class ComposeCashbackDrawDelegate : CashbackDrawDelegate {

    /**
     * Each branch merges two linear gradients: DEFAULT pairs each start color with its regular end
     * color, and BADGE pairs it with its badge end color.
     */
    private val gradientController: GradientController = when (CashbackRenderType.DEFAULT) {
        CashbackRenderType.DEFAULT -> {
            ActivityDrawables.combine(
                SimpleLinearGradientShaderController(
                    color1 = CashbackColors.firstStartColor,
                    color2 = CashbackColors.firstEndColor,
                    rotationAngle = 56.31f,
                    tileMode = Shader.TileMode.REPEAT,
                ),
                SimpleLinearGradientShaderController(
                    color1 = CashbackColors.secondStartColor,
                    color2 = CashbackColors.secondEndColor,
                    rotationAngle = 56.31f,
                    tileMode = Shader.TileMode.REPEAT,
                )
            )
        }
        CashbackRenderType.BADGE -> {
            ActivityDrawables.combine(
                SimpleLinearGradientShaderController(
                    color1 = CashbackColors.firstStartColor,
                    color2 = CashbackColors.firstBadgeEndColor,
                    rotationAngle = 56.31f,
                    tileMode = Shader.TileMode.REPEAT,
                ),
                SimpleLinearGradientShaderController(
                    color1 = CashbackColors.secondStartColor,
                    color2 = CashbackColors.secondBadgeEndColor,
                    rotationAngle = 56.31f,
                    tileMode = Shader.TileMode.REPEAT,
                )
            )
        }
    }

    /**
     * The paint is created on the first draw rather than at construction, so buildShader runs
     * once, after any setBounds calls made before that draw. SRC_IN keeps the gradient only where
     * the destination already has alpha, so the rect takes the shape of earlier content and
     * transparent areas stay empty.
     */
    private val renderPaint: Lazy<Paint> = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = gradientController.buildShader()
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        gradientController.setBounds(left, top, right, bottom)
    }

    override fun draw(canvas: Canvas, rect: Rect) {
        canvas.drawRect(rect, renderPaint.value)
    }
}
