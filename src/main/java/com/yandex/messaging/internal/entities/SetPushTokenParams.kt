package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The push token that the server delivers a profile's pushes with, and the device it is on. */
class SetPushTokenParams(
    @Json(name = "token") val token: String,
    @Json(name = "environment") val environment: Environment,
) {
    class Environment(@Json(name = "device_model") val deviceModel: String?)
}
