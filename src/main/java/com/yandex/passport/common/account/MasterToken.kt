package com.yandex.passport.common.account

/** An account's master token, the backend's "x_token"; [value] is null once it is dropped. */
data class MasterToken(val value: String?) {
    companion object {
        fun from(value: String?) = MasterToken(value)
    }
}
