/*
 * Creates the payment view model from four call-time arguments and three scope dependencies. It is
 * registered as a factory, so each request builds a new view model, while the coordinator and kit
 * state it receives are the single scoped instances of the payment scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.PlusPayPaymentViewModel
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import org.koin.core.scope.Scope
import com.yandex.bank.core.utils.outcome.PaymentKitStateProvider
import com.yandex.bank.core.utils.outcome.PlusPayPaymentCoordinator
import java.util.UUID

internal object PaymentViewModelFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        // The caller must pass the purchase option, the session UUID, the analytics params and the
        // UI configuration at positions 0 to 3, in that order; a missing or mistyped argument
        // makes creation fail.
        return PlusPayPaymentViewModel(
            option = parameters.get<PlusPayOffers.PlusPayOffer.PurchaseOption>(0),
            sessionUuid = parameters.get<UUID>(1),
            analyticsInfo = parameters.get<PlusPayPaymentAnalyticsParams>(2),
            uiPaymentConfiguration = parameters.get<PlusPayUIPaymentConfiguration>(3),
            paymentEventsRelay = scope.get<PlusPayPaymentCoordinator>(PlusPayPaymentCoordinator::class, null, null),
            messengers = scope.get<PaymentKitStateProvider>(PaymentKitStateProvider::class, null, null),
            analyticsTracker = scope.get<PaymentAnalyticsTracker>(PaymentAnalyticsTracker::class, null, null),
        )
    }
}
