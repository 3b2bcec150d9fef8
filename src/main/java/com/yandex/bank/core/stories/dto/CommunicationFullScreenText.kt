/*
 * Holds a required text and an optional horizontal alignment, read from the JSON keys text and
 * alignment.
 */
package com.yandex.bank.core.stories.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommunicationFullScreenText(
    @Json(name = "text") val text: String,
    @Json(name = "alignment") val alignment: HorizontalAlignment?
)
