/*
 * Pairs the pin lists for two environments, prod and uat, and both are required in JSON.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class NfcPinsConfig(
    @Json(name = "prod")
    val prod: NfcPinsEnvironment,
    @Json(name = "uat")
    val uat: NfcPinsEnvironment
)
