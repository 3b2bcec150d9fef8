package com.yandex.plus.core.graphql.gradient

import ug.a_2

internal sealed class GradientResponse {

    /**
     * Radius is declared before center, the reverse of ProgressGradient.Radial, so positional
     * constructor calls must follow it.
     */
    data class RadialGradientResponse(
        @a_2("colors")
        val colors: List<GradientColorResponse>,
        @a_2("radius")
        val radius: PointResponse,
        @a_2("center")
        val center: PointResponse
    ) : GradientResponse()

    data class LinearGradientResponse(
        @a_2("colors")
        val colors: List<GradientColorResponse>,
        @a_2("angle")
        val angle: Double
    ) : GradientResponse()
}
