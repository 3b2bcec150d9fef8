/*
 * Names the loading stages of a payment as parcelable values, so they can travel in Android
 * bundles; each stage after Initial carries the payment type it concerns.
 */
package com.yandex.plus.pay.ui.core.api.feature.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
public sealed class PlusPayLoadingType(public val blocking: Boolean) : Parcelable {

    public object Initial : PlusPayLoadingType(blocking = true)

    public data class Synchronization(
        val paymentType: PlusPayPaymentType
    ) : PlusPayLoadingType(blocking = false)

    public data class PaymentSubmit(val paymentType: PlusPayPaymentType) : PlusPayLoadingType(blocking = false)

    public data class SendingReceipt(val paymentType: PlusPayPaymentType) : PlusPayLoadingType(blocking = false)
}
