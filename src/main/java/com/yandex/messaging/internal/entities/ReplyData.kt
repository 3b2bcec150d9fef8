package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The message that a message replies to, as the cache keeps it beside the reply: its author, text and timestamp. */
class ReplyData(
    @Json(name = "author") val author: String,
    @Json(name = "text") val text: String?,
    @Json(name = "timestamp") val timestamp: Long,
)
