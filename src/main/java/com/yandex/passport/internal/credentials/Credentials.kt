package com.yandex.passport.internal.credentials

import com.yandex.passport.api.PassportCredentials

/** An application's client credentials, kept and sent exactly as the application gave them. */
data class Credentials(override val encryptedId: String, override val encryptedSecret: String) : PassportCredentials, ClientCredentials {
    override val clientId: String get() = encryptedId
    override val clientSecret: String get() = encryptedSecret

    override fun toString() = "Credentials(encryptedId=$encryptedId, encryptedSecret=***)"
}
