/*
 * Wraps the scope's card selection adapter, which the payment module maps to the
 * PaymentCardSelectorImpl instance, together with the tracker and the context holder, into the
 * card selector manager the coordinator takes.
 */
package com.yandex.plus.pay.ui.core.internal.di

import co0.CardSelectionAdapter
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.PurchaseOptionPaymentCardSelectorAdapter
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import org.koin.core.scope.Scope
import unnamed.InstanceResolver
import xn0.ContextHolder

internal object PurchaseOptionCardSelectorAdapterFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        // The wrapped adapter is cast after resolution, so the instance behind
        // CardSelectionAdapter must implement that type.
        return PurchaseOptionPaymentCardSelectorAdapter(
            adapter = InstanceResolver.resolve(
                scope, "\$this\$scoped", parameters, "it", CardSelectionAdapter::class.java, null, null
            ) as CardSelectionAdapter,
            analyticsTracker = scope.get<PaymentAnalyticsTracker>(PaymentAnalyticsTracker::class, null, null),
            contextHolder = scope.get<ContextHolder>(ContextHolder::class, null, null),
        )
    }
}
