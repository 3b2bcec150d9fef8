package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The server's answer to a posted message: the timestamp it got in its chat (for a reaction, its message's reactions version). */
class PostMessageResponse(
    @Json(name = "Status") val status: Int = 0,
    @Json(name = "Timestamp") val timestamp: Long = 0,
    @Json(name = "MessageInfo") val messageInfo: MessageInfo? = null,
) {
    /** The changed message's version of its reactions. */
    class MessageInfo(@Json(name = "Version") val version: Long = 0)
}
