/*
 * Holds the two required JSON fields "is_enabled" and "widget_screen" as one immutable
 * Moshi-mapped value.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ShowPrizesV2(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,
    @Json(name = "widget_screen")
    val widgetScreen: String
)
