package com.yandex.messaging.internal.net

/** Why a chat request failed, as the screens tell it. */
enum class Error {
    GENERIC,
    PRIVACY_RESTRICTIONS,
    INVITE_LINK_INVALID,
}
