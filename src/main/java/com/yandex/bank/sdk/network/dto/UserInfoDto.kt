/*
 * The user info answer. phone has no @Json name, so its key is "phone", and a status outside the
 * enum fails parsing.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserInfoDto(
    @Json(name = "identification_status") val identificationStatus: UserIdentificationStatus,
    val phone: String?,
)

enum class UserIdentificationStatus { NOT_REGISTERED, ANONYMOUS, IDENTIFIED, KYC, KYC_EDS }
