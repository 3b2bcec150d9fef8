/*
 * Combines two linear gradient controllers into one ComposeShader, blended with the given
 * PorterDuff mode. Bounds are forwarded to both children. The composed shader is built lazily on
 * the first obtainShader call and returned unchanged afterwards.
 */
package com.yandex.plus.ui.core.gradient

import android.graphics.ComposeShader
import android.graphics.PorterDuff
import android.graphics.Shader
import com.yandex.plus.ui.core.gradient.LinearGradientShaderController

internal class PostPieComposeLinearGradientController(
    private val first: LinearGradientShaderController,
    private val second: LinearGradientShaderController,
    private val mode: PorterDuff.Mode,
) : LinearGradientShaderController {

    /**
     * Built once from the child shaders as they are at first access, and later calls never rebuild
     * it.
     */
    private val _shader: Shader by lazy {
        ComposeShader(first.obtainShader(), second.obtainShader(), mode)
    }

    override fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        first.setBounds(left, top, right, bottom)
        second.setBounds(left, top, right, bottom)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        setBounds(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    /**
     * The composite reports zero for its angle, offsets and shift instead of either child's
     * values.
     */
    override fun angle(): Float = 0f

    override fun offsetY(): Float = 0f

    override fun obtainShader(): Shader = _shader

    override fun offsetX(): Float = 0f

    override fun shift(): Float = 0f
}
