/*
 * Flattens two linear gradient controllers into one bitmap and exposes it as a clamped
 * BitmapShader. setBounds gives both children bounds at the origin and paints the first gradient,
 * then the second, into a bitmap sized to the bounds. The shader's local matrix then places that
 * bitmap at the real bounds. obtainShader also works before any setBounds call, by creating a 1 by
 * 1 bitmap.
 */
package com.yandex.plus.ui.core.gradient

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.yandex.plus.ui.core.gradient.LinearGradientShaderController

internal class PrePieComposeLinearGradientController(
    private val first: LinearGradientShaderController,
    private val second: LinearGradientShaderController,
) : LinearGradientShaderController {

    private lateinit var currentShader: BitmapShader
    private lateinit var currentCanvas: Canvas
    private var shaderUpdater: (Shader) -> Unit = {}
    /**
     * Holds the size of the last bitmap. Starting at 1 means that a first setBounds smaller than 2
     * pixels in both directions allocates nothing.
     */
    private var width = 1f
    private var height = 1f
    private val shaderMatrix = Matrix()

    private val gradientPaintCache: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    override fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        // The gradients are drawn into a bitmap whose origin is the bounds' top left corner, and
        // the shader moves the bitmap back to that corner.
        first.setBounds(0f, 0f, right - left, bottom - top)
        second.setBounds(0f, 0f, right - left, bottom - top)
        shaderMatrix.setTranslate(left, top)
        if (::currentShader.isInitialized) currentShader.setLocalMatrix(shaderMatrix)
        // Clamped to at least 1 because Bitmap.createBitmap rejects zero sizes.
        val newWidth = maxOf(right - left, 1f)
        val newHeight = maxOf(bottom - top, 1f)
        // Redraws only when the truncated pixel size changes. For example, moving the bounds from
        // (10, 20, 110, 70) to (0, 0, 100.4, 50) keeps the 100 by 50 bitmap and only updates the
        // translation above.
        if (newWidth.toInt() == width.toInt() && newHeight.toInt() == height.toInt()) return
        width = newWidth
        height = newHeight
        createBitmapShader()
        if (!::currentShader.isInitialized) {
            createBitmapShader()
        }
        // The second gradient is painted over the first with the default SRC_OVER mode.
        gradientPaintCache.shader = first.obtainShader()
        currentCanvas.drawPaint(gradientPaintCache)
        gradientPaintCache.shader = second.obtainShader()
        currentCanvas.drawPaint(gradientPaintCache)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        setBounds(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    override fun obtainShader(): Shader {
        if (!::currentShader.isInitialized) {
            createBitmapShader()
        }
        return currentShader
    }

    private fun createBitmapShader() {
        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        currentCanvas = Canvas(bitmap)
        currentShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            .apply { setLocalMatrix(shaderMatrix) }
        shaderUpdater(obtainShader())
    }

    /**
     * These values are read from the first controller once, at construction, so later changes to
     * it are not reflected.
     */
    private var cachedOffsetX = first.offsetX()
    private var cachedOffsetY = first.offsetY()
    private var cachedShift = first.shift()
    private var cachedAngle = first.angle()

    override fun offsetX(): Float = cachedOffsetX

    override fun offsetY(): Float = cachedOffsetY

    override fun shift(): Float = cachedShift

    override fun angle(): Float = cachedAngle
}
