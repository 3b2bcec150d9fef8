/*
 * One gradient colour stop parsed by Gson: a hex string, an alpha and a location value.
 */
package com.yandex.plus.core.graphql.gradient

import com.google.gson.annotations.SerializedName

internal data class GradientColorResponse(
    @SerializedName("hex")
    val hex: String,
    @SerializedName("a")
    val alpha: Double,
    @SerializedName("location")
    val location: Double,
)
