/*
 * Holds the list of QR error messages and an is_enabled flag, both required in the JSON.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QrErrorMessagesConfig(
  @Json(name = "messages") val messages: List<QrErrorMessage>,
  @Json(name = "is_enabled") val isEnabled: Boolean
)
