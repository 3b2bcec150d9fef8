package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A card bound to the payer's account: its payment method id and masked number. */
@Parcelize
data class BoundCard(val id: String, val maskedPan: String?) : Parcelable
