/*
 * Gson-parsed user status: numeric uid, optional login and family role, and a list of features.
 */
package com.yandex.plus.pay.internal.network.dto

import com.google.gson.annotations.SerializedName

internal data class PlusPayUserStatusDto(
    @SerializedName("uid") val uid: Long,
    @SerializedName("login") val login: String?,
    @SerializedName("familyRole") val familyRole: FamilyRoleDto?,
    @SerializedName("features") val features: List<FeatureDto>
)
