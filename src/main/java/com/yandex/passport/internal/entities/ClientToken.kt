package com.yandex.passport.internal.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.yandex.passport.api.PassportToken

/** A client token and the client id it was issued for. */
@Parcelize
data class ClientToken(override val value: String, val clientId: String) : PassportToken, Parcelable {
    override fun toString() = "ClientToken(value=***, clientId=$clientId)"
}
