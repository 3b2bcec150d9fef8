/*
 * Assembles a TarifficatorPaymentCardSelectorAdapter for Koin from four scope dependencies: a base
 * adapter, a payment card selector, an analytics handler and a context holder.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorPaymentCardSelectorAdapter
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters

internal class TarifficatorPaymentCardSelectorAdapterFactory :
    Function2<Scope, InstanceParameters, TarifficatorPaymentCardSelectorAdapter> {
    /**
     * Every argument is resolved by its declared constructor type, so a missing definition makes
     * Koin throw, and the parameters go unused.
     */
    override fun invoke(scope: Scope, parameters: InstanceParameters): TarifficatorPaymentCardSelectorAdapter =
        TarifficatorPaymentCardSelectorAdapter(
            baseAdapter = scope.get(),
            paymentCardSelector = scope.get(),
            analyticsHandler = scope.get(),
            contextHolder = scope.get(),
        )
}
