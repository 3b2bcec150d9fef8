/*
 * Holds the error state of a tarifficator payment flow as a parcelable sealed type. Idle carries
 * nothing, while Error and Finished both carry a payment type, payment parameters and an error
 * reason. All three variants expose these values through nullable interface properties, so callers
 * can read them without checking the variant first.
 */
package com.yandex.plus.pay.ui.core.api.feature.payment.composite.error

import android.os.Parcel
import android.os.Parcelable

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import kotlinx.parcelize.Parcelize

internal sealed interface TarifficatorErrorState : Parcelable {

    val paymentType: PlusPayPaymentType?

    val errorReason: PlusPaymentFlowErrorReason?

    val paymentParams: TarifficatorPaymentParams?

    @Parcelize
    object Idle : TarifficatorErrorState {

        // Idle reports null for all three properties, which is how a reader can tell it apart from
        // Error and Finished without a type check.
        override val paymentType: PlusPayPaymentType? = null

        override val errorReason: PlusPaymentFlowErrorReason? = null

        override val paymentParams: TarifficatorPaymentParams? = null
    }

    @Parcelize
    data class Error(
        override val paymentType: PlusPayPaymentType,
        override val paymentParams: TarifficatorPaymentParams,
        override val errorReason: PlusPaymentFlowErrorReason,
    ) : TarifficatorErrorState

    /**
     * Finished has exactly the same fields as Error, but since they are different data classes, an
     * Error and a Finished holding equal values are still not equal.
     */
    @Parcelize
    data class Finished(
        override val paymentType: PlusPayPaymentType,
        override val paymentParams: TarifficatorPaymentParams,
        override val errorReason: PlusPaymentFlowErrorReason,
    ) : TarifficatorErrorState
}
