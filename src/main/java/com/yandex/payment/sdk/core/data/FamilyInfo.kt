package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Tokenized data of a card shared within a family account. */
@Parcelize
data class FamilyInfo(
    val cardSupportPhoneNumber: String?,
    val cardNumberTokenized: String?,
    val cardExpireDateTokenized: String?,
    val cardHolderTokenized: String?,
    val bindingEmailId: String?,
    val bindingPhoneId: String?,
    val bindingId: String?,
) : Parcelable
