/*
 * Launches the checkout activity or the payment activity for a tarifficator offer through a
 * start-for-result helper, then suspends until the first result arrives. Both methods give the
 * launcher the application context and the same koinId. They pack the remaining caller values into
 * the target activity's Arguments object. The caller's payment method identifier is forwarded to
 * each activity as its sessionId.
 */
package com.yandex.plus.pay.ui.core.internal.utils

import android.content.Context

import com.yandex.plus.core.paytrace.PlusPayTraceItem
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal

import java.util.UUID

import com.yandex.plus.home.common.utils.StartForResultHelper

import kotlinx.coroutines.flow.first

internal class PaymentActivityResultManager(
    context: Context,
    internal val koinId: String,
    internal val launcher: StartForResultHelper,
) {

    /**
     * Keeping the application context means the manager holds no reference to the context it was
     * given, such as an activity.
     */
    internal val appContext: Context = context.applicationContext

    suspend fun startCheckout(
        offer: PlusPayCompositeOffers.Offer,
        paymentMethodId: UUID,
        analyticsParameters: PlusPayPaymentAnalyticsParams,
        paymentUiConfiguration: PlusPayUIPaymentConfiguration,
        traceItems: List<PlusPayTraceItem>,
        isFullscreen: Boolean,
    ): TarifficatorPaymentResultInternal {
        // first() suspends until the helper emits a result, then stops collecting, so any later
        // emissions are ignored.
        return launcher.startActivityForResult(
            TarifficatorCheckoutActivity.LaunchBuilder(appContext, koinId, isFullscreen),
            TarifficatorCheckoutActivity.Arguments(
                offer = offer,
                sessionId = paymentMethodId,
                analyticsParams = analyticsParameters,
                configuration = paymentUiConfiguration,
                trace = traceItems,
            )
        ).first()
    }

    /**
     * The upsell offer is the one being paid for. The parent offer is passed as originalOffer,
     * while originalOfferDetails receives the upsell's details rather than the parent's.
     */
    suspend fun startPayment(
        parentOffer: PlusPayCompositeOffers.Offer,
        selectedUpsellOffer: PlusPayCompositeOffers.Offer,
        selectedUpsellOfferDetails: PlusPayCompositeOfferDetails,
        paymentMethodId: UUID,
        analyticsParameters: PlusPayPaymentAnalyticsParams,
        paymentUiConfiguration: PlusPayUIPaymentConfiguration,
        isClosable: Boolean,
        traceItems: List<PlusPayTraceItem>,
    ): TarifficatorPaymentResultInternal {
        // isClosable is negated for the contract's third argument, so a closable payment passes
        // false and a non-closable one passes true.
        return launcher.startActivityForResult(
            TarifficatorPaymentActivity.TarifficatorPaymentContract(appContext, koinId, !isClosable),
            TarifficatorPaymentActivity.Arguments(
                offer = selectedUpsellOffer,
                originalOffer = parentOffer,
                originalOfferDetails = selectedUpsellOfferDetails,
                sessionId = paymentMethodId,
                analyticsParams = analyticsParameters,
                configuration = paymentUiConfiguration,
                trace = traceItems,
            )
        ).first()
    }

    private val tarifficatorPaymentListeners by lazy {
        mutableMapOf<Any, Any>()
    }
}
