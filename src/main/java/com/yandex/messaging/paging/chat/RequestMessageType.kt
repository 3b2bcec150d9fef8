package com.yandex.messaging.paging.chat

import com.squareup.moshi.Json

/** The kinds of media messages that get_media_messages may be asked for. */
enum class RequestMessageType {
    @Json(name = "image") IMAGE,
    @Json(name = "gallery") GALLERY,
    @Json(name = "file") FILE,
    @Json(name = "link") LINK,
}
