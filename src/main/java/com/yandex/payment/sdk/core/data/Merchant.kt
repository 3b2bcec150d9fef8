package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The merchant that takes the payments, known to the backend by its service token. */
@Parcelize
data class Merchant(val serviceToken: String?) : Parcelable
