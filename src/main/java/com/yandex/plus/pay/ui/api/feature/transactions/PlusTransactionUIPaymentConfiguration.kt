/*
 * Parcelable UI settings for a transaction: the screens to skip, and a payment method that may be
 * absent.
 */
package com.yandex.plus.pay.ui.api.feature.transactions

import android.os.Parcelable
import com.yandex.plus.core.data.pay.PlusPaymentMethod
import kotlinx.parcelize.Parcelize

@Parcelize
public data class PlusTransactionUIPaymentConfiguration(
    public val screensToSkip: Set<PlusTransactionScreen>,
    public val paymentMethod: PlusPaymentMethod?,
) : Parcelable
