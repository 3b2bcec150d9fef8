package com.yandex.passport.api

/** A client (OAuth) token issued for one application. */
interface PassportToken {
    val value: String
}
