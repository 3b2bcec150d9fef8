package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Which kinds of payment methods the screens offer. */
@Parcelize
data class PaymentMethodsFilter(
    val isStoredCardAvailable: Boolean = true,
    val isGooglePayAvailable: Boolean = false,
    val isSBPAvailable: Boolean = false,
    val isYandexBankAccountAvailable: Boolean = false,
) : Parcelable
