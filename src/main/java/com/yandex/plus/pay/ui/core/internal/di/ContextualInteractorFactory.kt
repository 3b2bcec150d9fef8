package com.yandex.plus.pay.ui.core.internal.di

import kn0.PaymentStateStore
import nu0.InstanceParameters
import org.koin.core.scope.Scope
import unnamed.InstanceResolver
import xn0.ContextHolder
import xn0.ContextualInteractor

/**
 * Registered as both ContextualInteractor and ContextInteractor, so both lookups yield this one
 * scoped instance.
 */
internal object ContextualInteractorFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        return ContextualInteractor(
            contextHolder = InstanceResolver.resolve(
                scope, "\$this\$_scopedInstanceFactory", parameters, "it", ContextHolder::class.java, null, null
            ) as ContextHolder,
            paymentstateStore = scope.get<PaymentStateStore>(PaymentStateStore::class, null, null),
        )
    }
}
