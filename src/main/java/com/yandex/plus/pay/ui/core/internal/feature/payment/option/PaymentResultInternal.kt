/*
 * Parcelable outcome of a payment flow, so it can be passed between Android components. Success
 * and Error both carry the payment type and parameters, and Error also carries the UI exception.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option

import android.os.Parcelable
import com.yandex.plus.pay.api.config.PlusPayPaymentParams
import com.yandex.plus.pay.ui.core.api.exception.PlusPayUIException
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import kotlinx.parcelize.Parcelize

internal sealed class PaymentResultInternal : Parcelable {

    @Parcelize
    data class Success(
        val paymentType: PlusPayPaymentType,
        val paymentParams: PlusPayPaymentParams,
    ) : PaymentResultInternal()

    @Parcelize
    data class Error(
        val paymentType: PlusPayPaymentType,
        val paymentParams: PlusPayPaymentParams,
        val exception: PlusPayUIException,
    ) : PaymentResultInternal()

    /**
     * Both fields are nullable, unlike in the other outcomes, so a cancel may carry no payment
     * type or parameters.
     */
    @Parcelize
    data class Cancel(
        val paymentType: PlusPayPaymentType?,
        val paymentParams: PlusPayPaymentParams?,
    ) : PaymentResultInternal()
}
