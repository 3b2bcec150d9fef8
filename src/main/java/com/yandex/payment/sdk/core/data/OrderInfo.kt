package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The merchant's tag of an order and optional details shown with it. */
@Parcelize
data class OrderInfo(val orderTag: String?, val orderDetails: String?) : Parcelable
