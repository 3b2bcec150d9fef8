/*
 * Remote-config model with a required enable flag and an optional day interval read from
 * interval_in_days.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NfcViolationBannerConfig(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,
    @Json(name = "interval_in_days")
    val violationBannerIntervalInDays: Int?,
)
