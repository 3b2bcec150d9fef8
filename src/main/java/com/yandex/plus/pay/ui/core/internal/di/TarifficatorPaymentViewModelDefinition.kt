/*
 * Creates the payment view model from seven positional parameters supplied at injection time, plus
 * the flow coordinator and router resolved from the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import coordinator.FlowCoordinator
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import router.PaymentRouter
import com.yandex.plus.core.paytrace.PaymentTrace
import java.util.UUID

/**
 * Indexes 0 to 6 must follow the order the caller passes: offer, original offer, original offer
 * details, session id, analytics params, payment configuration, trace. Passing fewer values, or
 * another order, makes the typed get at that index fail.
 */
internal val TarifficatorPaymentViewModelDefinition = { scope: Scope, parameters: ParametersHolder ->
    TarifficatorPaymentViewModel(
        offer = parameters.get<PlusPayCompositeOffers.Offer>(0),
        originalOffer = parameters.get<PlusPayCompositeOffers.Offer>(1),
        originalOfferDetails = parameters.get<PlusPayCompositeOfferDetails>(2),
        sessionId = parameters.get<UUID>(3),
        paymentAnalyticsParams = parameters.get<PlusPayPaymentAnalyticsParams>(4),
        paymentConfiguration = parameters.get<PlusPayUIPaymentConfiguration>(5),
        trace = parameters.get<PaymentTrace>(6),
        coordinator = scope.get<FlowCoordinator>(),
        router = scope.get<PaymentRouter>(),
    )
}
