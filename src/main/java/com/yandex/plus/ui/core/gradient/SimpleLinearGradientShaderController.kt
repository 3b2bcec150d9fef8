/*
 * Wraps a LinearGradient defined on a unit vertical axis centered at the origin, and fits it to
 * any bounds through the shader's local matrix. setBounds scales that axis to the bounds' extent
 * along the gradient direction, rotates it by the angle and moves it to the bounds' center.
 * obtainShader always returns the same shader, and each setBounds replaces its matrix.
 */
package com.yandex.plus.ui.core.gradient

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Shader
import com.yandex.plus.ui.core.gradient.LinearGradientShaderController
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sqrt

internal class SimpleLinearGradientShaderController(
    colors: IntArray,
    positions: FloatArray,
    private var angle: Float,
    tileMode: Shader.TileMode,
) : LinearGradientShaderController {

    private var scale = 0f
    private val matrix: Matrix = Matrix()
    private val localMatrix: Matrix = Matrix()
    private val bounds: RectF = RectF()
    /**
     * Created on first use with whatever localMatrix holds at that moment. Before any setBounds
     * call that matrix is identity, so the gradient spans one pixel at the origin.
     */
    private val shader: Shader by lazy {
        LinearGradient(
            0f,
            +0.5f,
            0f,
            -0.5f,
            colors,
            positions,
            tileMode,
        ).apply { setLocalMatrix(localMatrix) }
    }

    override fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        bounds.set(left, top, right, bottom)

        val width = bounds.width()
        val height = bounds.height()
        // Empty or inverted bounds keep the previous matrix, although the new bounds are still
        // stored.
        if (width <= 0 || height <= 0) {
            return
        }

        val rotationInRadians = resolveRotationInRadians()
        // Worked example for 200 by 100 bounds at 90 degrees: the diagonal is 223.6 and
        // asin(200/223.6) is 1.107. Subtracting 1.571 gives -0.464, whose cosine is 0.894, so the
        // scale is 200, the full width. At 0 degrees the same steps give 100, the height.
        val diagonal = sqrt(height * height + width * width)
        // Length of the unit gradient axis once stretched to cover the bounds at the current angle
        scale = (cos(asin(width / diagonal) - rotationInRadians) * diagonal).toFloat()

        matrix.reset()
        // The order matters: the unit axis is scaled, then rotated about the origin, then
        // translated, so the rotation pivots on the gradient's center.
        matrix.postScale(scale, scale)
        matrix.postRotate(angle)
        matrix.postTranslate(bounds.width() / 2 + bounds.left, bounds.height() / 2 + bounds.top)

        localMatrix.set(matrix)
        localMatrix.preTranslate(0f, -0f)
        shader.setLocalMatrix(localMatrix)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        setBounds(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    override fun obtainShader(): Shader = shader

    override fun angle(): Float = angle

    override fun offsetY(): Float = 0f

    override fun offsetX(): Float = 0f

    override fun shift(): Float = 0f

    /**
     * Folds angles from 0 to 360 into 0 to 90 degrees, since the covered length depends only on
     * the axis's tilt from vertical. For example, 120 becomes 60 and 200 becomes 20.
     */
    private fun resolveRotationInRadians(): Double {
        val angle = angle
        return when {
            angle < 90f -> Math.toRadians(angle.toDouble())
            angle < 180f -> Math.toRadians((180f - angle).toDouble())
            angle < 270f -> Math.toRadians((angle - 180f).toDouble())
            else -> Math.toRadians((360f - angle).toDouble())
        }
    }
}
