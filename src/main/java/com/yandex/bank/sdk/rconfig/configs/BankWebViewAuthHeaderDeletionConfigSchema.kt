/*
 * Maps a remote-config JSON object with a required flag and an optional list of domains.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Parsing throws if is_enabled is missing or null, while a missing domain list stays null.
 */
@JsonClass(generateAdapter = true)
internal data class BankWebViewAuthHeaderDeletionConfigSchema(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,
    @Json(name = "auth_query_enabled_domains")
    val authQueryEnabledDomains: List<String>?,
)
