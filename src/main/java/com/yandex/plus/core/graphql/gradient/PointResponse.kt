/*
 * A point whose coordinates Gson reads from the "x" and "y" keys.
 */
package com.yandex.plus.core.graphql.gradient

import com.google.gson.annotations.SerializedName

internal data class PointResponse(
    @SerializedName("x")
    val x: Double,
    @SerializedName("y")
    val y: Double,
)
