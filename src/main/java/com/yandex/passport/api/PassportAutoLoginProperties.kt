package com.yandex.passport.api

/** Which accounts auto-login may pick, and how many there must be. */
interface PassportAutoLoginProperties {
    val filter: PassportFilter
    val mode: PassportAutoLoginMode

    interface Builder {
        fun setFilter(filter: PassportFilter): Builder
        fun setMode(mode: PassportAutoLoginMode): Builder
    }
}
