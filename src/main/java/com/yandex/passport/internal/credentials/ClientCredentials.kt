package com.yandex.passport.internal.credentials

/** The id and secret an application's client tokens are issued for. */
interface ClientCredentials {
    val clientId: String
    val clientSecret: String
}
