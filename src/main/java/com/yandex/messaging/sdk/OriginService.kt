package com.yandex.messaging.sdk

/** The client a request comes from, as the server counts it. */
enum class OriginService(val value: Int) {
    ANDROID(1),
}
