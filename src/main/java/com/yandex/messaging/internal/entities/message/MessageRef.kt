package com.yandex.messaging.internal.entities.message

import com.squareup.moshi.Json

/** A message named by its chat and its timestamp in that chat. */
data class MessageRef(
    @Json(name = "ChatId") var chatId: String? = null,
    @Json(name = "Timestamp") var timestamp: Long = 0,
)
