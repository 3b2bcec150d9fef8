package com.yandex.passport.api

/** A web page to open already signed in as [uid]. */
interface PassportAuthorizationUrlProperties {
    val uid: PassportUid
    val returnUrl: String
    val tld: String

    interface Builder {
        fun setUid(uid: PassportUid): Builder
        fun setReturnUrl(url: String): Builder
        fun setTld(tld: String): Builder
        fun build(): PassportAuthorizationUrlProperties
    }
}
