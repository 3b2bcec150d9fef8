package com.yandex.messaging.internal.entities

import android.content.res.Resources
import com.squareup.moshi.Json
import com.yandex.messaging.internal.storage.CacheMessageCursor

/** The message that a message replies to, as the cache keeps it beside the reply: its author, text and timestamp. */
class ReplyData(
    @Json(name = "author") val author: String,
    @Json(name = "text") val text: String?,
    @Json(name = "timestamp") val timestamp: Long,
) {
    companion object {
        /** The reply data of the message at the cursor, quoted at [timestamp]. */
        @Suppress("UNUSED_PARAMETER")
        fun fromCursor(resources: Resources, cursor: CacheMessageCursor, timestamp: Long) =
            ReplyData(cursor.author(), cursor.messageData()?.text, timestamp)
    }
}
