package com.yandex.plus.core.graphql.daily.progress

import ug.a_2

internal sealed class ProgressColor {

    /**
     * Properties are private, so outside this class they surface only through equals, hashCode and
     * toString.
     */
    data class Hex(
        @a_2("a") private val alpha: Float,
        @a_2("hex") private val hex: String
    ) : ProgressColor()

    data class Gradient(
        @a_2("gradient") private val gradient: ProgressGradient
    ) : ProgressColor()

    enum class Type {
        HexColor, GradientColor
    }
}
