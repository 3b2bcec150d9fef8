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

/**
 * Starts the checkout and payment activities and suspends until each returns a result.
 */
internal class PaymentActivityResultManager(
    context: Context,
    private val koinId: String,
    private val launcher: StartForResultHelper,
) {

    /**
     * Holds the application context rather than the passed one, so a passed Activity is not
     * retained.
     */
    private val appContext = context.applicationContext

    suspend fun startCheckout(
        offer: PlusPayCompositeOffers.Offer,
        paymentMethodId: UUID,
        analyticsParameters: PlusPayPaymentAnalyticsParams,
        paymentUiConfiguration: PlusPayUIPaymentConfiguration,
        traceItems: List<PlusPayTraceItem>,
        isFullscreen: Boolean,
    ): TarifficatorPaymentResultInternal {
        // first() suspends until the launched screen emits a result and ignores any later ones. If
        // the flow completes without a value, it throws NoSuchElementException.
        return launcher.startForResult(
            builder = TarifficatorCheckoutActivity.LaunchBuilder(
                context = appContext,
                koinId = koinId,
                isFullscreen = isFullscreen,
            ),
            arguments = TarifficatorCheckoutActivity.Arguments(
                offer = offer,
                paymentMethodId = paymentMethodId,
                analyticsParams = analyticsParameters,
                paymentUiConfiguration = paymentUiConfiguration,
                traceItems = traceItems,
            )
        ).first()
    }

    /**
     * Unlike startCheckout, this passes the parent offer together with the chosen upsell offer and
     * its details.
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
        // isFullscreen is the inverse of isClosable, so a closable payment opens in non-fullscreen
        // mode.
        return launcher.startForResult(
            builder = TarifficatorPaymentActivity.LaunchBuilder(
                context = appContext,
                koinId = koinId,
                isFullscreen = !isClosable,
            ),
            arguments = TarifficatorPaymentActivity.Arguments(
                parentOffer = parentOffer,
                selectedUpsellOffer = selectedUpsellOffer,
                selectedUpsellOfferDetails = selectedUpsellOfferDetails,
                paymentMethodId = paymentMethodId,
                analyticsParams = analyticsParameters,
                paymentUiConfiguration = paymentUiConfiguration,
                traceItems = traceItems,
            )
        ).first()
    }

    private val tarifficatorPaymentListeners by lazy {
        mutableMapOf<Any, Any>()
    }
}
