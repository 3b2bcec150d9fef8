/*
 * Maps three snake_case JSON keys through Moshi: an enable flag, a minimum build number kept as a
 * String, and a day period.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppUpdateDto(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,
    @Json(name = "min_version_build_number_for_update")
    val minVersionBuildNumberForUpdate: String,
    @Json(name = "show_period_in_day_for_flexible_update")
    val showPeriodInDays: Int,
)
