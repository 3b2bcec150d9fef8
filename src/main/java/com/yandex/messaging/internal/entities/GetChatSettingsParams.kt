/*
 * JSON request body holding a single chat id under the key chat_id.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetChatSettingsParams(
    @Json(name = "chat_id")
    val chatId: String
)
