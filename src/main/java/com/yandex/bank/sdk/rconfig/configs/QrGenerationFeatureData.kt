/*
 * Maps the JSON keys is_enabled and qr_generation_url to a required flag and URL string.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QrGenerationFeatureData(
  @Json(name = "is_enabled")
  val isEnabled: Boolean,
  @Json(name = "qr_generation_url")
  val qrGenerationUrl: String
)
