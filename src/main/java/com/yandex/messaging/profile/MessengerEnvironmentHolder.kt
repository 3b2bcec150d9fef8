package com.yandex.messaging.profile

import com.yandex.messaging.MessengerEnvironment

/** The messenger environment that a profile talks to: the public messenger, as the host has no team one. */
class MessengerEnvironmentHolder {
    val messengerEnvironment = MessengerEnvironment.PRODUCTION
}
