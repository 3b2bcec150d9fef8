/*
 * Builds a TarifficatorCheckoutCoordinatorImpl from the card result launcher and the activity
 * result manager in the scope, plus the context and payment launcher of the scope's PaymentHost.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import host.PaymentHost
import launcher.CardActivityResultLauncher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayKoinModulesTarifficatorCheckoutModule1_3_9 :
    Function2<Scope, ParametersHolder, Any> {
    /**
     * `with` makes the PaymentHost the receiver, so context() and paymentLauncher() are called on
     * it. The host is resolved once, and both values come from that same instance.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        with(scope.b(PaymentHost::class, null, null) as PaymentHost) {
            TarifficatorCheckoutCoordinatorImpl(
                scope.b(CardActivityResultLauncher::class, null, null) as CardActivityResultLauncher,
                scope.b(PaymentActivityResultManager::class, null, null) as PaymentActivityResultManager,
                context(),
                paymentLauncher(),
            )
        }
}
