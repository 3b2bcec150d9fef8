package com.yandex.passport.api

/** What the sign-in screen offers: which accounts, which look, which account to start with. */
interface PassportLoginProperties {
    val filter: PassportFilter
    val theme: PassportTheme
    val selectedUid: PassportUid?
    val source: String?

    interface Builder {
        fun setFilter(filter: PassportFilter): Builder
        fun setTheme(theme: PassportTheme): Builder
        fun setUid(uid: PassportUid?): Builder
        fun setSource(source: String?): Builder
    }
}
