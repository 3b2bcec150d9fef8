/*
 * Request body for searching a chat's participants, holding the chat ID, the query text and an Int
 * limit.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatParticipantsSearchParams constructor(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "query") val query: String,
    @Json(name = "limit") val limit: Int
)
