/*
 * Declares the coordinator of the screens after a paid offer, exposed as a StateFlow of
 * TarifficatorSuccessState. prepare takes the paid offer, its details, params and configuration.
 * start takes the payment type that paid. An upsale is answered through acceptUpsale or
 * rejectUpsale.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import kotlinx.coroutines.flow.StateFlow

/** The screens after a paid offer (upsale, family invite, contacts, partner accounts, success), then the end of the flow. */
internal interface TarifficatorSuccessCoordinator {
    val state: StateFlow<TarifficatorSuccessState>

    /**
     * paymentParams may be null, unlike the offer and its details.
     */
    fun prepare(
        originalOffer: PlusPayCompositeOffers.Offer,
        originalOfferDetails: PlusPayCompositeOfferDetails,
        paymentParams: TarifficatorPaymentParams?,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
    )

    fun start(paymentType: PlusPayPaymentType)

    /**
     * The extra trace may be null.
     */
    fun acceptUpsale(extraPaymentTrace: PaymentTrace?)

    fun rejectUpsale()

    fun updateTrace(trace: PaymentTrace?)

    fun cancel()

    fun reset()

    fun release()
}
