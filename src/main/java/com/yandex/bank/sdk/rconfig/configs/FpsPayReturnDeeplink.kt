package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Parsing throws if "prefix" is absent or null.
 */
@JsonClass(generateAdapter = true)
data class FpsPayReturnDeeplink(
    @Json(name = "prefix")
    val prefix: String,
)
