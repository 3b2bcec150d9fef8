/*
 * Holds one QR error message read from JSON: the categories it applies to, a required title and
 * description, and an optional themed image, button title and button action.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.rconfig.model.ThemedImage

@JsonClass(generateAdapter = true)
data class QrErrorMessage(
  @Json(name = "categories") val categories: List<String>,
  @Json(name = "error_title") val errorTitle: String,
  @Json(name = "error_description") val errorDescription: String,
  @Json(name = "image") val image: ThemedImage?,
  @Json(name = "button_title") val buttonTitle: String?,
  @Json(name = "button_action") val buttonAction: String?
)
