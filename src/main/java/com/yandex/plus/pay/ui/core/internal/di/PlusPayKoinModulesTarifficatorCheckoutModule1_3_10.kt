/*
 * Builds a TarifficatorCheckoutViewModel from four call-time parameters and three dependencies
 * resolved from the scope: the checkout interactor, the state store and the reporter.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutViewModel
import java.util.UUID
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import reporting.CheckoutReporter
import tarifficator.TarifficatorCheckoutInteractor
import tarifficator.TarifficatorCheckoutStateStore

internal object PlusPayKoinModulesTarifficatorCheckoutModule1_3_10 : Function2<Scope, ParametersHolder, Any> {
    /**
     * Parameters are read by index 0 to 3 through params.a, so the caller must pass them in this
     * order: the offer-click ticket, the UUID, the payment analytics params and the payment
     * configuration. A wrong order or type makes the cast throw.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        TarifficatorCheckoutViewModel(
            params.a(0) as PlusPayOffersAnalyticsTicket.OfferClicked,
            params.a(1) as UUID,
            params.a(2) as PlusPayPaymentAnalyticsParams,
            params.a(3) as PlusPayUIPaymentConfiguration,
            scope.b(TarifficatorCheckoutInteractor::class, null, null) as TarifficatorCheckoutInteractor,
            scope.b(TarifficatorCheckoutStateStore::class, null, null) as TarifficatorCheckoutStateStore,
            scope.b(CheckoutReporter::class, null, null) as CheckoutReporter,
        )
}
