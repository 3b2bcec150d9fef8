/*
 * Remote-config model holding a required retry flag and a required timeout_ms integer.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnboardingStoriesTimeoutConfig(
    @Json(name = "is_retry_enabled")
    val isRetryEnabled: Boolean,
    @Json(name = "timeout_ms")
    val timeoutMs: Int,
)
