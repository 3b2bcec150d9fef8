/*
 * Gson-mapped progress gradients, either linear (colours plus an angle) or radial (colours plus
 * relative centre and radius points); Type names the two shapes.
 */
package com.yandex.plus.core.graphql.daily.progress

import com.google.gson.annotations.SerializedName

internal sealed class ProgressGradient {

    /**
     * Because colors is typed List<Any>, Gson decides the element types from the JSON, producing
     * maps, strings or doubles.
     */
    data class Linear(
        @SerializedName("colors") private val colors: List<Any>,
        @SerializedName("angle") private val angle: Float
    ) : ProgressGradient()

    data class Radial(
        @SerializedName("colors") private val colors: List<Any>,
        @SerializedName("relativeCenter") private val relativeCenter: ProgressPoint,
        @SerializedName("relativeRadius") private val relativeRadius: ProgressPoint
    ) : ProgressGradient()

    data class ProgressPoint(
        @SerializedName("x") private val x: Double,
        @SerializedName("y") private val y: Double,
    )

    enum class Type {
        LinearGradient, RadialGradient
    }
}
