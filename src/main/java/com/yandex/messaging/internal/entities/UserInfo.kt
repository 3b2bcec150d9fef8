package com.yandex.messaging.internal.entities

/** A user as the messenger shows them: their id and the name shown for them. */
data class UserInfo(
    val guid: String,
    val displayName: String,
)
