/*
 * Holds two non-null string lists for one environment, read from the server_pins and pcidss_pins
 * keys.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class NfcPinsEnvironment(
    @Json(name = "server_pins")
    val server: List<String>,
    @Json(name = "pcidss_pins")
    val pcidss: List<String>
)
