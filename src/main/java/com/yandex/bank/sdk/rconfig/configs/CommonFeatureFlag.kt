/*
 * Holds one required is_enabled flag, and parsing throws if it is absent or null.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommonFeatureFlag(
    @Json(name = "is_enabled")
    val isEnabled: Boolean
)
