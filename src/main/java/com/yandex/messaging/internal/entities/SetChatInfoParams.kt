package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A change of a chat's info, sent with the chat's version it was made on; fields left null stay as they are. */
class SetChatInfoParams(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "version") val version: Long,
) {
    @Json(name = "name") var name: String? = null
    @Json(name = "description") var description: String? = null
    @Json(name = "public") var pubChat: Boolean? = null
    @Json(name = "channel_publicity") var channelPublicity: Boolean? = null
    @Json(name = "alias") var alias: String? = null
}
