package com.yandex.passport.internal.network.response

/** Whether a lite registration needs a piece of data: not at all, optionally, or surely. */
enum class LiteDataNecessityState { NOT_USED, OPTIONAL, REQUIRED }
