package com.yandex.passport.internal.entities

import com.yandex.passport.api.PassportToken

/** A client token and the client id it was issued for. */
data class ClientToken(override val value: String, val clientId: String) : PassportToken {
    override fun toString() = "ClientToken(value=***, clientId=$clientId)"
}
