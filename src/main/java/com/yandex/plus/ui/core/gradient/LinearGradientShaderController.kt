package com.yandex.plus.ui.core.gradient

import android.graphics.RectF
import android.graphics.Shader

/** Makes a linear gradient shader that fills the bounds it is given. */
public interface LinearGradientShaderController {
    public fun setBounds(left: Float, top: Float, right: Float, bottom: Float)
    public fun setBounds(left: Int, top: Int, right: Int, bottom: Int)
    public fun setBounds(rect: RectF): Unit = setBounds(rect.left, rect.top, rect.right, rect.bottom)
    public fun obtainShader(): Shader
    public fun angle(): Float
    public fun offsetX(): Float
    public fun offsetY(): Float
    public fun shift(): Float
}

/** A gradient, and an optional second one drawn over it. */
public data class GradientControllerPair(
    val first: LinearGradientShaderController,
    val second: LinearGradientShaderController? = null,
)

/** Paints the background of a cashback view. */
public interface BackgroundPainter

/** Gives the resources that sizes are read from. */
public interface ResourcesProvider {
    public fun resources(): android.content.res.Resources
}
