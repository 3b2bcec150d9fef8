/*
 * Gson models for gradient payloads, either radial (colour stops, radius point and centre point)
 * or linear (colour stops and an angle).
 */
package com.yandex.plus.core.graphql.gradient

import com.google.gson.annotations.SerializedName

internal sealed class GradientResponse {

    /**
     * The radius is a PointResponse, so it carries separate x and y values rather than one scalar.
     */
    data class RadialGradientResponse(
        @SerializedName("colors")
        val colors: List<GradientColorResponse>,
        @SerializedName("radius")
        val radius: PointResponse,
        @SerializedName("center")
        val center: PointResponse
    ) : GradientResponse()

    data class LinearGradientResponse(
        @SerializedName("colors")
        val colors: List<GradientColorResponse>,
        @SerializedName("angle")
        val angle: Double
    ) : GradientResponse()
}
