package com.yandex.plus.pay.ui.core

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import paymentflow.PaymentFlowResult
import tarifficatoranalytics.TarifficatorEventsAnalytics

/** The payment UI SDK: runs the payment screens for a composite offer. */
public interface PlusPayUI {

    public fun tarifficatorEventsAnalytics(): TarifficatorEventsAnalytics

    public suspend fun startCompositePayment(
        actualOffer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        configuration: PlusPayUIPaymentConfiguration,
        paymentTrace: PaymentTrace,
    ): PaymentFlowResult
}
