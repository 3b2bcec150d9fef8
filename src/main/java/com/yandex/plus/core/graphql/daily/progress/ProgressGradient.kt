package com.yandex.plus.core.graphql.daily.progress

import ug.a_2

internal sealed class ProgressGradient {

    /**
     * colors is List<Any>, so element types are not checked here.
     */
    data class Linear(
        @a_2("colors") private val colors: List<Any>,
        @a_2("angle") private val angle: Float
    ) : ProgressGradient()

    /**
     * Both center and radius are ProgressPoint, so the radius carries separate x and y values.
     */
    data class Radial(
        @a_2("colors") private val colors: List<Any>,
        @a_2("relativeCenter") private val relativeCenter: ProgressPoint,
        @a_2("relativeRadius") private val relativeRadius: ProgressPoint
    ) : ProgressGradient()

    data class ProgressPoint(
        @a_2("x") private val x: Double,
        @a_2("y") private val y: Double,
    )

    enum class Type {
        LinearGradient, RadialGradient
    }
}
