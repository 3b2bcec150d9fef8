/*
 * Maps a single required "tooltip_text" string from JSON into an immutable value.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SplitQrIconTooltipForProductScreen(
    @Json(name = "tooltip_text")
    val tooltipText: String
)
