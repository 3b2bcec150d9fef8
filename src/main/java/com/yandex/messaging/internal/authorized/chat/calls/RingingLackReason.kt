package com.yandex.messaging.internal.authorized.chat.calls

/** Why an incoming call did not ring on this device. */
enum class RingingLackReason { NO_PERMISSION, ANOTHER_CALL }
