/*
 * Builds the payment view model from five caller-supplied parameters and two dependencies looked
 * up in the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentViewModel
import java.util.UUID
import ko0.ViewModelDependency
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import pn0.PaymentStateDependency

internal object PaymentBinding20 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Parameters are read by index, so the caller must pass, in this order, the clicked-offer
        // ticket, the offer details, a UUID, the analytics params and the UI payment
        // configuration. A missing index or a value of the wrong type fails at this call.
        return TarifficatorPaymentViewModel(
            params.get(0) as PlusPayOffersAnalyticsTicket.OfferClicked,
            params.get(1) as PlusPayCompositeOfferDetails,
            params.get(2) as UUID,
            params.get(3) as PlusPayPaymentAnalyticsParams,
            params.get(4) as PlusPayUIPaymentConfiguration,
            scope.get(PaymentStateDependency::class, null, null) as PaymentStateDependency,
            scope.get(ViewModelDependency::class, null, null) as ViewModelDependency,
        )
    }
}
