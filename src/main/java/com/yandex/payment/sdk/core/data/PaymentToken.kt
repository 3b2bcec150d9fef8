package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A payment token that a merchant's server made for one order. */
@Parcelize
data class PaymentToken(val token: String) : Parcelable
