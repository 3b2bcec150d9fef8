/*
 * Reply body wrapping one chat member under the key chat_member.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinThreadData(
    @field:Json(name = "chat_member")
    val chatMember: ChatMember
)
