/*
 * Error reasons as a parcelable sealed hierarchy: data classes carry a payload, and objects stand
 * for cases without one.
 */
package com.yandex.plus.pay.ui.api.feature.payment

import android.os.Parcelable
import com.yandex.plus.pay.api.exception.PlusPayTrustErrorKind
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/** Why a payment flow ended with an error; travels inside the flow's parcelable results. */
public sealed class PlusPaymentFlowErrorReason : Parcelable {
    /**
     * The error screen picks its texts by this kind.
     */
    @Parcelize public data class Backend(val kind: PlusPayTrustErrorKind) : PlusPaymentFlowErrorReason()
    @Parcelize public object Unexpected : PlusPaymentFlowErrorReason()
    @Parcelize public object Connection : PlusPaymentFlowErrorReason()
    @Parcelize public object Unauthorized : PlusPaymentFlowErrorReason()
    /**
     * RawValue lets any value through parcelize, but Parcel writes it with writeValue, so it must
     * be a type Parcel supports.
     */
    @Parcelize public data class PaymentMethodSelection(val error: @RawValue Any?) : PlusPaymentFlowErrorReason()
}
