/*
 * Pairs the prod and dev token strings that belong to one event key.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class AdjustEventTokenData(
    @Json(name = "prod")
    val prodToken: String,
    @Json(name = "dev")
    val devToken: String
)
