/*
 * Wraps one required integer read from the JSON key length.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SavingsAccountLengthMax(
    @Json(name = "length") val length: Int
)
