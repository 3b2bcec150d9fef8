package com.yandex.plus.pay

import billing.InAppPaymentSession
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.SyncType
import interactor.GoogleConfigInteractor
import nativesession.NativePaymentSession
import offers.CompositeOffersFilter
import java.util.UUID

/** The pay SDK: offers, Google Play and card payments, and the subscription status. */
public interface PlusPay {

    public suspend fun getOffers(
        productId: String,
        analyticsParams: PlusPayAnalyticsParams,
        paymentMethodTypes: List<String>,
        forceRefresh: Boolean,
        paymentTrace: PaymentTrace?,
    ): PlusPayOffers

    public fun compositeOffersProvider(): CompositeOffersProvider

    public fun googleBillingConfigProvider(): GoogleConfigInteractor

    public fun startInAppPayment(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        processId: UUID,
        syncType: Set<SyncType>,
        paymentTrace: PaymentTrace?,
    ): InAppPaymentSession

    public fun startNativePayment(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        productId: String,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        processId: UUID,
        syncType: Set<SyncType>,
        paymentTrace: PaymentTrace?,
    ): NativePaymentSession

    public fun getSubscriptionStatus(): SubscriptionStatus

    /** Composite offers (tariff with options) for a product. */
    public interface CompositeOffersProvider {
        public suspend fun getCompositeOffers(
            productId: String,
            needResolveBaseUrl: Boolean,
            analyticsParams: PlusPayAnalyticsParams,
            compositeOffersFilter: CompositeOffersFilter,
            preprocessOffersFn: (List<PlusPayCompositeOffers.Offer>) -> List<PlusPayCompositeOffers.Offer>,
            paymentTrace: PaymentTrace,
        ): PlusPayCompositeOffers
    }
}
