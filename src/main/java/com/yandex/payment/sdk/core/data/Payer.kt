package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The user who pays; the OAuth token and uid authorize the backend calls. */
@Parcelize
data class Payer(
    val oauthToken: String?,
    val email: String?,
    val uid: String?,
    val phone: String?,
    val firstName: String?,
    val lastName: String?,
) : Parcelable
