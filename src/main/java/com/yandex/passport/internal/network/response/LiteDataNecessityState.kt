package com.yandex.passport.internal.network.response

/** Whether a lite registration needs a piece of data: not at all, optionally, or surely. */
enum class LiteDataNecessityState {
    NOT_USED, OPTIONAL, REQUIRED;

    companion object {
        /** The state the backend names "not_used", "optional" or "required". */
        fun fromValue(value: String): LiteDataNecessityState = valueOf(value.uppercase())
    }
}
