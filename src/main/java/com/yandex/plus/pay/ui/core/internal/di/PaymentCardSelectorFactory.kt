package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.card.domain.PaymentCardSelectorImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import nu0.InstanceParameters
import org.koin.core.scope.Scope
import unnamed.InstanceResolver
import vl0.PaymentInteractor

/**
 * Also registered as CardSelectionAdapter, so lookups of that type in the payment scope receive
 * this instance.
 */
internal object PaymentCardSelectorFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        // The cast only checks for Function2. Its argument and result types are erased and go
        // unchecked.
        return PaymentCardSelectorImpl(
            activityResultInterceptor = InstanceResolver.resolve(
                scope, "\$this\$_scopedInstanceFactory", parameters, "it", Function2::class.java, null, null
            ) as Function2<*, *, *>,
            activityResultHolder = scope.get<PaymentActivityResultManager>(
                PaymentActivityResultManager::class, null, null
            ),
            paymentInteractor = scope.get<PaymentInteractor>(PaymentInteractor::class, null, null),
        )
    }
}
