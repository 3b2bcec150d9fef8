/*
 * Request body for chat settings: the chat ID, a version, and member rights as a map whose Boolean
 * values may be null.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatSettingsParams constructor(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "version") val version: Long,
    @Json(name = "member_rights") val memberRights: Map<String, Boolean?>
)
