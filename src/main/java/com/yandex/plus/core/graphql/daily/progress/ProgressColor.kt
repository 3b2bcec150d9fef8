/*
 * Gson-mapped progress colours, either a solid hex colour with alpha or a wrapper around a
 * ProgressGradient; Type names these two variants.
 */
package com.yandex.plus.core.graphql.daily.progress

import com.google.gson.annotations.SerializedName

internal sealed class ProgressColor {

    data class Hex(
        @SerializedName("a") private val alpha: Float,
        @SerializedName("hex") private val hex: String
    ) : ProgressColor()

    data class Gradient(
        @SerializedName("gradient") private val gradient: ProgressGradient
    ) : ProgressColor()

    enum class Type {
        HexColor, GradientColor
    }
}
