package com.yandex.passport.api

import com.yandex.passport.internal.credentials.Credentials

/** An application's client id and secret, as the application stores them. */
interface PassportCredentials {
    val encryptedId: String
    val encryptedSecret: String

    object Factory {
        fun from(encryptedId: String, encryptedSecret: String): PassportCredentials =
            Credentials(encryptedId, encryptedSecret)
    }
}
