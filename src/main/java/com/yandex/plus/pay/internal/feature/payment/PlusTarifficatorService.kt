/*
 * Declares two tarifficator calls: one that suspends for an offer's details and one that returns a
 * payment session at once.
 */
package com.yandex.plus.pay.internal.feature.payment

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.feature.offers.PlusPayOfferDetailsConfiguration
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import silentpayment.SilentPaymentSession
import java.util.UUID

/** The pay SDK's own tarifficator calls: an offer's details and a silent (saved card) payment. */
interface PlusTarifficatorService {
    /**
     * Suspends until the details arrive. The configuration decides whether silent-payment
     * availability is asked for, and the trace may be null.
     */
    suspend fun getCompositeOfferDetails(
        offer: PlusPayCompositeOffers.Offer,
        configuration: PlusPayOfferDetailsConfiguration,
        paymentTrace: PaymentTrace?,
    ): PlusPayCompositeOfferDetails

    /**
     * Does not suspend; it returns a SilentPaymentSession for the caller to follow, and the trace
     * may be null.
     */
    fun startSilentPayment(
        offer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        paymentTrace: PaymentTrace?,
    ): SilentPaymentSession
}
