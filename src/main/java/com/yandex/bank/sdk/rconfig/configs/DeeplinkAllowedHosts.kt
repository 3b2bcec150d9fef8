/*
 * Holds the host list from config, and a missing or null hosts array makes parsing throw.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class DeeplinkAllowedHosts(
    @Json(name = "hosts")
    val hosts: List<String>
)
