/*
 * Remote-config model with two required flags and a required deeplink string, whose JSON keys come
 * from the @Json names.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NfcSuccessPlusPointsConfig(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,
    @Json(name = "is_enabled_only_for_plus_card")
    val isEnabledOnlyForPlusCard: Boolean,
    @Json(name = "deeplink")
    val deeplink: String,
)
