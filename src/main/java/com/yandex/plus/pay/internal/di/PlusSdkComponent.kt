/*
 * Declares the entry points that start each kind of composite-offer payment. Every one returns a
 * SilentPaymentSession for the caller to follow, and a separate getter gives the object that offer
 * details are read through.
 */
package com.yandex.plus.pay.internal.di

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.feature.payment.PaymentOption
import silentpayment.SilentPaymentSession
import tarifficator.MediaBillingTarifficator
import java.util.UUID

/** What the tarifficator services start composite-offer payments and read offer details with. */
internal interface PlusSdkComponent {
    fun getCompositeOfferDetailsInteractor(): MediaBillingTarifficator

    /**
     * Only the card payment takes NativeParams, which carries the paymentMethodId of the card to
     * charge.
     */
    fun startNativePayment(
        offer: PlusPayCompositeOffers.Offer,
        nativePaymentParams: PaymentOption.NativeParams,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        trace: PaymentTrace,
    ): SilentPaymentSession

    /**
     * Only this entry point takes a SyncType set; GooglePaymentSession passes such a set to
     * syncSubscription and into its trace operations.
     */
    fun startGooglePlayPayment(
        offer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        synchronize: Set<SyncType>,
        trace: PaymentTrace,
    ): SilentPaymentSession

    fun startMobileOperatorPayment(
        offer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        trace: PaymentTrace,
    ): SilentPaymentSession

    /**
     * Takes the same four arguments as startMobileOperatorPayment, with no card params and no sync
     * types.
     */
    fun startSilentPayment(
        offer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        trace: PaymentTrace,
    ): SilentPaymentSession
}
