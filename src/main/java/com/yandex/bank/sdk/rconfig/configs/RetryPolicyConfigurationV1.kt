/*
 * Holds retry settings read from JSON: an operation timeout, a minimum delay and a delay margin in
 * milliseconds, plus multiplicative and jitter factors as doubles.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Two property names differ from their keys: timeoutMs is read from operation_timeout_ms, and
 * baseMs from min_delay_ms.
 */
@JsonClass(generateAdapter = true)
internal data class RetryPolicyConfigurationV1(
    @Json(name = "operation_timeout_ms")
    val timeoutMs: Long,
    @Json(name = "min_delay_ms")
    val baseMs: Long,
    @Json(name = "delay_margin_ms")
    val delayMarginMs: Long,
    @Json(name = "multiplicative_factor")
    val factor: Double,
    @Json(name = "jitter_factor")
    val jitterFactor: Double
)
