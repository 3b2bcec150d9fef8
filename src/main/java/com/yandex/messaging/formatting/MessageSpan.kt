/*
 * Holds one text span as read from or written to JSON by a Moshi-generated adapter: its character
 * range, flags and link string.
 */
package com.yandex.messaging.formatting

import android.net.Uri
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageSpan(
    @field:Json(name = "start") val start: Int,
    @field:Json(name = "end") val end: Int,
    @field:Json(name = "flags") val flags: Int,
    @field:Json(name = "uri") val strUri: String
) {
    /**
     * Parsed once at construction, so each instance keeps both the raw string and the Uri.
     */
    val uri: Uri = Uri.parse(strUri)
}
