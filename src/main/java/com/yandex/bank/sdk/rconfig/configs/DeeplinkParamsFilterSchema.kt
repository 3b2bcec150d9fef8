/*
 * Moshi-read config: the JSON "filters" object becomes a map from string keys to
 * DeeplinkParamsFilter values.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.analytics.DeeplinkParamsFilter

@JsonClass(generateAdapter = true)
data class DeeplinkParamsFilterSchema(
    @Json(name = "filters")
    val filters: Map<String, DeeplinkParamsFilter>
)
