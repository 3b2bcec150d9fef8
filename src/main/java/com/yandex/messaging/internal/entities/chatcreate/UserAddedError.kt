package com.yandex.messaging.internal.entities.chatcreate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Why a user could not be added to a chat: the error code and the user's id. */
@JsonClass(generateAdapter = true)
class UserAddedError {
    @JvmField
    @Json(name = "code")
    var code: String? = null

    @JvmField
    @Json(name = "guid")
    var guid: String? = null
}
