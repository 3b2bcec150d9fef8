package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A chat as the server describes it. */
class ChatData(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "name") val name: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "version") val version: Long = 0,
    @Json(name = "members") val members: Array<String>? = null,
    @Json(name = "admins") val admins: Array<String>? = null,
    @Json(name = "metadata") val metadata: Metadata? = null,
    /** How soon the chat answers, in seconds. */
    @Json(name = "response_time") val responseTime: Long? = null,
    /** What the user may do in the chat, by the names of ChatRightsFlag. */
    @Json(name = "rights") val rights: Array<String>? = null,
    /** The link that invites others into the chat, for those the server gives it to. */
    @Json(name = "invite_link") val inviteLink: String? = null,
)
