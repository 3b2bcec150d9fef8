package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The server's answer to a posted message: the timestamp it got in its chat. */
class PostMessageResponse(
    @Json(name = "Status") val status: Int = 0,
    @Json(name = "Timestamp") val timestamp: Long = 0,
)
