package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** What the server adds to a chat: the links where the chat is complained about, and the address of its mini-app. */
class Metadata(
    @Json(name = "complain_action") val complainAction: Array<String>? = null,
    @Json(name = "miniapp_url") val miniappUrl: String? = null,
)
