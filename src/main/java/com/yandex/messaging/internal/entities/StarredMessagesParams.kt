package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.yandex.messaging.internal.entities.message.ServerMessage

/** Asks for a page of the user's starred messages of a chat, newest first, older than [before] (a timestamp). */
class GetStarredMessagesParams(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "before") val before: Long?,
    @Json(name = "limit") val limit: Int,
)

/** A page of starred messages. */
class StarredMessagesData(@Json(name = "messages") val messages: Array<ServerMessage>)
