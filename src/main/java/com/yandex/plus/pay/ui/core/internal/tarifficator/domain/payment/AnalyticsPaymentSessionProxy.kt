/*
 * Wraps a PaymentSession and reports analytics for its events, passing every event through
 * unchanged. The events flow is the wrapped session's flow with an onEach side effect, so reports
 * are sent only while something collects it, and again for each collector. Offer ids, the payment
 * type and the payment method come from the purchase given at construction. Success,
 * PaymentStarted, Failed and Purchased each go to their own report method, and Cancelled and
 * Ignored report nothing.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.payment

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContext
import gw0.toAnalyticsId
import gw0.toPaymentOption
import com.yandex.plus.pay.ui.core.internal.tarifficator.getVendor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import unnamed.PayUIEvgenAnalytics
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentSession
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentSessionEvent

internal class AnalyticsPaymentSessionProxy(
    paymentSession: PaymentSession,
    flowContext: FlowContext,
    purchase: TarifficatorPurchase,
    private val evgenAnalytics: PayUIEvgenAnalytics
) : PaymentSession {

    override val events: Flow<PaymentSessionEvent> = paymentSession.events
        .onEach { event ->
            // The silent flag is taken from the flow context's current purchase
            val flowPurchase = flowContext.purchase
            // Success is reported without a payment type or method. A missing tariff offer is sent
            // as "no_value", and the option id list is empty when there are no option offers.
            if (event is PaymentSessionEvent.Success) {
                evgenAnalytics.reportPaymentSuccess(
                    flowId = flowContext.flowId.toAnalyticsId(),
                    tariffOfferId = purchase.offers.tariffOffer?.id ?: "no_value",
                    optionOffersIds = purchase.offers.optionOffers.map { it.id },
                    isSilentPayment = flowPurchase.type == TarifficatorPurchase.Type.SILENT,
                )
            } else if (event is PaymentSessionEvent.PaymentStarted) {
                // When the purchase has no payment type, the start is not reported at all, because
                // paymentOption is derived from it. A null paymentMethodId is sent as "no_value".
                purchase.paymentType?.let { paymentType ->
                    evgenAnalytics.reportPaymentStarted(
                        paymentOption = paymentType.toPaymentOption(),
                        paymentMethodId = purchase.paymentMethodId ?: "no_value",
                        flowId = flowContext.flowId.toAnalyticsId(),
                        tariffOfferId = purchase.offers.tariffOffer?.id ?: "no_value",
                        optionOffersIds = purchase.offers.optionOffers.map { it.id },
                        isSilentPayment = flowPurchase.type == TarifficatorPurchase.Type.SILENT
                    )
                }
            } else if (event is PaymentSessionEvent.Cancelled || event is PaymentSessionEvent.Ignored) {
                // pass
            } else if (event is PaymentSessionEvent.Purchased) {
                // Purchased is reported only when getVendor on the purchase's offers returns
                // GOOGLE_PLAY; for any other vendor this event produces no report.
                if (purchase.offers.getVendor() == PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY) {
                    evgenAnalytics.reportGooglePlayPurchased(
                        flowId = flowContext.flowId.toAnalyticsId(),
                        tariffOfferId = purchase.offers.tariffOffer?.id ?: "no_value",
                        optionOffersIds = purchase.offers.optionOffers.map { it.id },
                    )
                }
            } else if (event is PaymentSessionEvent.Failed) {
                // Same rule as PaymentStarted: a failure is reported only when the purchase has a
                // payment type, with the same "no_value" defaults for a missing method id or
                // tariff offer.
                purchase.paymentType?.let { paymentType ->
                    evgenAnalytics.reportPaymentFailed(
                        paymentOption = paymentType.toPaymentOption(),
                        paymentMethodId = purchase.paymentMethodId ?: "no_value",
                        flowId = flowContext.flowId.toAnalyticsId(),
                        tariffOfferId = purchase.offers.tariffOffer?.id ?: "no_value",
                        optionOffersIds = purchase.offers.optionOffers.map { it.id },
                        isSilentPayment = flowPurchase.type == TarifficatorPurchase.Type.SILENT,
                    )
                }
            }
        }
}
