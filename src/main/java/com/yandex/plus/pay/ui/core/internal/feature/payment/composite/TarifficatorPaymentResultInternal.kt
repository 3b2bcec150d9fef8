/*
 * Results are Parcelable so they can travel in a Bundle between screens. Success, Error and Cancel
 * also carry trace items through TraceProvider; CancelWithoutData carries nothing. paymentParams
 * lives on the sealed type so callers can read it without matching the subtype.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayTraceItem
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import kotlinx.parcelize.Parcelize
import paytrace.TraceProvider

/** What a checkout or payment screen hands back to the caller that started it. */
internal sealed interface TarifficatorPaymentResultInternal : Parcelable {
    /**
     * Always set for Success, nullable for Error and Cancel, and always null for
     * CancelWithoutData.
     */
    val paymentParams: TarifficatorPaymentParams?

    @Parcelize
    data class Success(
        val offer: Offer,
        val paymentType: PlusPayPaymentType,
        override val paymentParams: TarifficatorPaymentParams,
        override val traceItems: List<PlusPayTraceItem>,
        val screenSkipped: Boolean,
    ) : TarifficatorPaymentResultInternal, TraceProvider

    /**
     * Unlike Success, paymentType and paymentParams may be null here, while the offer and the
     * reason are always present.
     */
    @Parcelize
    data class Error(
        val offer: Offer,
        val paymentType: PlusPayPaymentType?,
        override val paymentParams: TarifficatorPaymentParams?,
        override val traceItems: List<PlusPayTraceItem>,
        val screenSkipped: Boolean,
        val reason: PlusPaymentFlowErrorReason,
    ) : TarifficatorPaymentResultInternal, TraceProvider

    /**
     * Holds no offer, only what is known of the payment and its trace.
     */
    @Parcelize
    data class Cancel(
        val paymentType: PlusPayPaymentType?,
        override val paymentParams: TarifficatorPaymentParams?,
        override val traceItems: List<PlusPayTraceItem>,
    ) : TarifficatorPaymentResultInternal, TraceProvider

    /** The screen closed before it knew anything about the payment. */
    @Parcelize
    object CancelWithoutData : TarifficatorPaymentResultInternal {
        /**
         * A getter, not a stored property, so nothing is parcelled for it.
         */
        override val paymentParams: TarifficatorPaymentParams? get() = null
    }
}
