package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A token that a Google Pay sheet returned. */
@Parcelize
data class GooglePayToken(val token: String) : Parcelable

/** The payment token that the backend gave for a bound Google Pay token. */
@Parcelize
data class GooglePayBinding(val token: String) : Parcelable
