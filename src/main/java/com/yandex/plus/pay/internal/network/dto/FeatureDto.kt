package com.yandex.plus.pay.internal.network.dto

import com.google.gson.annotations.SerializedName

/** The user's role in a family subscription. */
internal enum class FamilyRoleDto {
    @SerializedName("PARENT") PARENT,
    @SerializedName("CHILD") CHILD,
    @SerializedName("NONE") NONE,
}

/** A feature the user has until [end] (milliseconds since the epoch). */
internal data class FeatureDto(
    @SerializedName("end") val end: Long,
    @SerializedName("feature") val feature: String,
)
