package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A complaint about a chat: its id and why ("spam", "inappropriate"). */
class ReportChatParams(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "reason") val reason: String,
)
