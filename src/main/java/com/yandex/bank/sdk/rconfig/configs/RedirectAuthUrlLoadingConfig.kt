/*
 * Holds one millisecond timeout, read by Moshi from the JSON key auth_url_loading_timeout_ms.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RedirectAuthUrlLoadingConfig(
    @Json(name = "auth_url_loading_timeout_ms")
    val authUrlLoadingTimeoutMs: Long
)
