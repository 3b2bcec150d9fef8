/*
 * Constructs the checkout coordinator for the checkout scope. It combines the internal pay SDK and
 * the payment activity result manager with the IO dispatcher and coroutine scope taken from
 * CheckoutDependencies.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import org.koin.core.parameter.ParametersHolder
import gn0.CheckoutDependencies
import com.yandex.plus.pay.internal.PlusPayInternal
import org.koin.core.scope.Scope

internal object TarifficatorCheckoutScopedDefinition8 : Function2<Scope, ParametersHolder, TarifficatorCheckoutCoordinatorImpl> {
    override fun invoke(
        it: Scope,
        params: ParametersHolder
    ): TarifficatorCheckoutCoordinatorImpl {
        // Resolved once and read twice below. This way the dispatcher and the coroutine scope both
        // come from the same CheckoutDependencies instance, not from two separate lookups.
        val coreDeps = it.get<CheckoutDependencies>()

        // The coordinator gets the dependencies' scope rather than one of its own, so its
        // coroutines run inside that scope and are cancelled with it.
        return TarifficatorCheckoutCoordinatorImpl(
            plusPaySdk = it.get<PlusPayInternal>(),
            paymentActivityResultManager = it.get<PaymentActivityResultManager>(),
            ioDispatcher = coreDeps.ioDispatcher(),
            coroutineScope = coreDeps.scope(),
        )
    }
}
