package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A user as the server describes them. */
class UserData(
    @Json(name = "user_id") val userId: String,
    @Json(name = "display_name") val displayName: String? = null,
    @Json(name = "version") val version: Long = 0,
)
