/*
 * Request body for one url's preview, with an optional format that is omitted from the JSON when
 * null.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetUrlPreviewRequestParam(
    @Json(name = "url")
    val url: String,
    @Json(name = "format")
    val format: String? = null
)
